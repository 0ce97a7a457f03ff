/*
 * Serves imitations of the Twitter search, retweet, favourite and post calls, the Google geocoder
 * and the app's backend, all from one in-memory state. start loads the data files, binds a free
 * local port and begins answering. handle merges query and form parameters, then calls route under
 * the server's lock, which the public readers also take, so one request at a time touches the maps
 * and lists. Any exception becomes a 500 reply with a JSON error. Posted statuses, retweets,
 * favourites, saved places and notification flags last until stop.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to, which can't be had here: Twitter's REST API v1.1
 * (the subset twitter4j 4.0.7 calls for search, retweet, favourite and reply), Google's geocoder
 * (maps/api/geocode/json) and the app's own backend (device registration, saved places,
 * notifications). One HTTP server on 127.0.0.1 serves all three; it keeps what it is told in
 * memory while it runs.
 *
 * Data files, read from the classpath under /stubs/ (kept in stubs/data):
 * tweets.json - the local account every token acts as, the other users, and the geotagged tweets
 * (one with a photo);
 * places.json - the places the geocoder knows (name, lat, lng);
 * placeholder.png - the one picture served for every profile image and the photo.
 */
public class StandInServer implements HttpHandler {

	private static final double EARTH_RADIUS_KM = 6371.0;
	// Tweets within this distance of a saved place make its notification.
	private static final double NOTIFICATION_RADIUS_KM = 1.0;
	// How many of the most popular tweets a "mixed" search puts before the recent ones.
	private static final int MIXED_POPULAR = 2;
	private static final Pattern MENTION = Pattern.compile("@(\\w+)");
	private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

	private HttpServer server;
	private ExecutorService executor;
	private String base;
	private SimpleDateFormat dateFormat;
	private byte[] image;

	// Twitter
	private JSONObject account;
	private Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private Map<Long, Tweet> statuses = new LinkedHashMap<Long, Tweet>();
	private long nextId = 0;

	// Geocoder
	private JSONArray geoPlaces;

	// App backend
	private Map<String, String[]> devices = new HashMap<String, String[]>();
	private List<Place> places = new ArrayList<Place>();
	private Map<String, Boolean> notificationFlags = new HashMap<String, Boolean>();
	private int nextPlaceId = 1;
	private SecureRandom random = new SecureRandom();

	private static class Tweet {
		long id;
		long time;
		String user;
		String text;
		Double lat;
		Double lng;
		int retweets;
		int favourites;
		boolean retweeted;
		boolean favorited;
		Tweet retweetOf;
		Tweet inReplyTo;
		JSONObject media;
	}

	private static class Place {
		int id;
		String email;
		String name;
		double lat;
		double lng;
		boolean home;
	}

	private static class Reply {
		int code;
		String type;
		byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		try {
			s.load();
		} catch (JSONException e) {
			throw new IOException("Bad stand-in data: " + e);
		}
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.server.createContext("/", s);
		s.executor = Executors.newCachedThreadPool();
		s.server.setExecutor(s.executor);
		s.server.start();
		s.base = "http://127.0.0.1:" + s.server.getAddress().getPort();
		return s;
	}

	public String baseUrl() {
		return base;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The status with this id in Twitter's JSON, as search answers it, or null. */
	public synchronized String status(long id) {
		Tweet t = statuses.get(id);
		return t == null ? null : statusJson(t, false).toString();
	}

	/** The statuses of the local account (retweets and posts), oldest first, in Twitter's JSON. */
	public synchronized List<String> localStatuses() {
		List<String> list = new ArrayList<String>();
		for (Tweet t : statuses.values()) {
			if (t.user.equals(account.optString("screen_name"))) {
				list.add(statusJson(t, false).toString());
			}
		}
		return list;
	}

	/** The names of the places saved for this user_email, in the order saved. */
	public synchronized List<String> places(String userEmail) {
		List<String> list = new ArrayList<String>();
		for (Place p : places) {
			if (p.email.equals(userEmail)) {
				list.add(p.name);
			}
		}
		return list;
	}

	private void load() throws IOException, JSONException {
		dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		image = read("placeholder.png");
		geoPlaces = new JSONArray(new String(read("places.json"), "UTF-8"));
		JSONObject data = new JSONObject(new String(read("tweets.json"), "UTF-8"));
		account = data.getJSONObject("account");
		users.put(account.getString("screen_name"), account);
		JSONArray list = data.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			users.put(list.getJSONObject(i).getString("screen_name"), list.getJSONObject(i));
		}
		list = data.getJSONArray("tweets");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Tweet t = new Tweet();
			t.id = o.getLong("id");
			try {
				t.time = dateFormat.parse(o.getString("created_at")).getTime();
			} catch (ParseException e) {
				throw new IOException("Bad date in tweets.json: " + e);
			}
			t.user = o.getString("user");
			t.text = o.getString("text");
			t.lat = o.getDouble("lat");
			t.lng = o.getDouble("lng");
			t.retweets = o.getInt("retweet_count");
			t.favourites = o.getInt("favorite_count");
			t.media = o.optJSONObject("media");
			statuses.put(t.id, t);
			nextId = Math.max(nextId, t.id + 1);
		}
	}

	private static byte[] read(String name) throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("/stubs/" + name);
		if (in == null) {
			throw new IOException("Missing stand-in data file /stubs/" + name);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Map<String, String> params = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(exchange.getRequestBody());
			if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
				parseForm(new String(body, "UTF-8"), params);
			}
			synchronized (this) {
				reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = json(500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(name, value);
		}
	}

	private Reply route(String method, String path, Map<String, String> p) throws Exception {
		if (path.startsWith("/1.1/")) {
			return twitter(method, path.substring("/1.1/".length()), p);
		}
		if (path.equals("/geocode/json") && method.equals("GET")) {
			return geocode(p.get("address"));
		}
		if (path.startsWith("/img/") && method.equals("GET")) {
			return image(path.substring("/img/".length()));
		}
		if (path.startsWith("/api/")) {
			return backend(method, path, p);
		}
		return json(404, "{\"error\":\"not found\"}");
	}

	// ---------------------------------------------------------------- Twitter

	private Reply twitter(String method, String path, Map<String, String> p) throws Exception {
		boolean extended = "extended".equals(p.get("tweet_mode"));
		Matcher m;
		if (path.equals("search/tweets.json") && method.equals("GET")) {
			return search(p, extended);
		}
		if (!method.equals("POST")) {
			return twitterError(404, 34, "Sorry, that page does not exist.");
		}
		if ((m = Pattern.compile("statuses/retweet/(\\d+)\\.json").matcher(path)).matches()) {
			Tweet original = statuses.get(Long.parseLong(m.group(1)));
			if (original == null) {
				return twitterError(404, 34, "Sorry, that page does not exist.");
			}
			if (original.retweetOf != null) {
				original = original.retweetOf;
			}
			if (original.retweeted) {
				return twitterError(403, 327, "You have already retweeted this Tweet.");
			}
			original.retweets++;
			original.retweeted = true;
			Tweet t = newStatus("RT @" + original.user + ": " + original.text);
			t.retweetOf = original;
			t.media = original.media;
			return json(200, statusJson(t, extended).toString());
		}
		if ((m = Pattern.compile("statuses/destroy/(\\d+)\\.json").matcher(path)).matches()) {
			Tweet t = statuses.get(Long.parseLong(m.group(1)));
			if (t == null) {
				return twitterError(404, 34, "Sorry, that page does not exist.");
			}
			if (!t.user.equals(account.getString("screen_name"))) {
				return twitterError(403, 183, "You may not delete another user's status.");
			}
			statuses.remove(t.id);
			if (t.retweetOf != null) {
				t.retweetOf.retweets--;
				t.retweetOf.retweeted = false;
			}
			return json(200, statusJson(t, extended).toString());
		}
		if (path.equals("favorites/create.json") || path.equals("favorites/destroy.json")) {
			Tweet t = p.get("id") == null ? null : statuses.get(Long.parseLong(p.get("id")));
			if (t == null) {
				return twitterError(404, 34, "Sorry, that page does not exist.");
			}
			if (t.retweetOf != null) {
				t = t.retweetOf;
			}
			boolean create = path.equals("favorites/create.json");
			if (create && t.favorited) {
				return twitterError(403, 139, "You have already favorited this status.");
			}
			if (!create && !t.favorited) {
				return twitterError(404, 144, "No status found with that ID.");
			}
			t.favorited = create;
			t.favourites += create ? 1 : -1;
			return json(200, statusJson(t, extended).toString());
		}
		if (path.equals("statuses/update.json")) {
			String text = p.get("status");
			if (text == null || text.length() == 0) {
				return twitterError(403, 170, "Missing required parameter: status.");
			}
			// Any non-empty text is posted, even one repeating a recent status of the account or
			// over the length limit; real Twitter refuses these (a duplicate gets error 187).
			Tweet t = newStatus(text);
			if (p.get("in_reply_to_status_id") != null) {
				// As Twitter does, an unknown id is ignored.
				t.inReplyTo = statuses.get(Long.parseLong(p.get("in_reply_to_status_id")));
			}
			return json(200, statusJson(t, extended).toString());
		}
		return twitterError(404, 34, "Sorry, that page does not exist.");
	}

	private Tweet newStatus(String text) throws JSONException {
		Tweet t = new Tweet();
		t.id = nextId++;
		t.time = System.currentTimeMillis();
		t.user = account.getString("screen_name");
		t.text = text;
		statuses.put(t.id, t);
		return t;
	}

	private Reply search(Map<String, String> p, boolean extended) throws Exception {
		// With no q, the query is "", which splits into one empty word that every text contains,
		// so all tweets match; the real search refuses a request without q.
		String q = p.get("q") == null ? "" : p.get("q").trim();
		String geocode = p.get("geocode");
		double lat = 0, lng = 0, radius = 0;
		if (geocode != null) {
			// "lat,lng,Rkm" or "lat,lng,Rmi"
			String[] parts = geocode.split(",");
			if (parts.length != 3 || !(parts[2].endsWith("km") || parts[2].endsWith("mi"))) {
				return twitterError(400, 195, "Missing or invalid url parameter.");
			}
			lat = Double.parseDouble(parts[0]);
			lng = Double.parseDouble(parts[1]);
			radius = Double.parseDouble(parts[2].substring(0, parts[2].length() - 2));
			if (parts[2].endsWith("mi")) {
				radius = radius * 1.609344;
			}
		}
		List<Tweet> found = new ArrayList<Tweet>();
		// Every stored tweet is searched, however old, while the real standard search only covers
		// roughly the last week.
		for (Tweet t : statuses.values()) {
			if (geocode != null && (t.lat == null || distanceKm(lat, lng, t.lat, t.lng) > radius)) {
				continue;
			}
			boolean match = true;
			// Each word only has to occur as a substring of the lowercased text, so "art" also
			// finds "party". The real search matches whole terms and understands operators such as
			// OR, minus and quotes.
			for (String word : q.toLowerCase(Locale.US).split("\\s+")) {
				if (!t.text.toLowerCase(Locale.US).contains(word)) {
					match = false;
				}
			}
			if (match) {
				found.add(t);
			}
		}
		Comparator<Tweet> recent = new Comparator<Tweet>() {
			public int compare(Tweet a, Tweet b) {
				return a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id);
			}
		};
		Comparator<Tweet> popular = new Comparator<Tweet>() {
			public int compare(Tweet a, Tweet b) {
				int c = Integer.compare(b.retweets + b.favourites, a.retweets + a.favourites);
				return c != 0 ? c : Long.compare(b.time, a.time);
			}
		};
		String type = p.get("result_type") == null ? "mixed" : p.get("result_type");
		if (type.equals("popular")) {
			Collections.sort(found, popular);
		} else if (type.equals("recent")) {
			Collections.sort(found, recent);
		} else {
			Collections.sort(found, popular);
			List<Tweet> rest = new ArrayList<Tweet>(found.subList(Math.min(MIXED_POPULAR, found.size()), found.size()));
			Collections.sort(rest, recent);
			found = new ArrayList<Tweet>(found.subList(0, Math.min(MIXED_POPULAR, found.size())));
			found.addAll(rest);
		}
		// Only count limits the batch: since_id, max_id and until are not read, and
		// search_metadata has no next_results. A client can't page further as it can with the real
		// API.
		int count = p.get("count") == null ? 15 : Math.min(100, Integer.parseInt(p.get("count")));
		if (found.size() > count) {
			found = found.subList(0, count);
		}
		JSONArray list = new JSONArray();
		long maxId = 0;
		for (Tweet t : found) {
			list.put(statusJson(t, extended));
			maxId = Math.max(maxId, t.id);
		}
		String query = URLEncoder.encode(q, "UTF-8");
		JSONObject meta = new JSONObject();
		meta.put("completed_in", 0.001);
		meta.put("max_id", maxId);
		meta.put("max_id_str", String.valueOf(maxId));
		meta.put("query", query);
		meta.put("refresh_url", "?since_id=" + maxId + "&q=" + query + "&result_type=" + type + "&include_entities=1");
		meta.put("count", count);
		meta.put("since_id", 0);
		meta.put("since_id_str", "0");
		JSONObject answer = new JSONObject();
		answer.put("statuses", list);
		answer.put("search_metadata", meta);
		return json(200, answer.toString());
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
	}

	/** A status in Twitter's v1.1 JSON; extended (tweet_mode=extended) names the text full_text. */
	private JSONObject statusJson(Tweet t, boolean extended) {
		try {
			JSONObject s = new JSONObject();
			s.put("created_at", dateFormat.format(new Date(t.time)));
			s.put("id", t.id);
			s.put("id_str", String.valueOf(t.id));
			if (extended) {
				s.put("full_text", t.text);
				s.put("display_text_range", new JSONArray().put(0).put(t.text.codePointCount(0, t.text.length())));
			} else {
				s.put("text", t.text);
			}
			s.put("truncated", false);
			JSONObject entities = entities(t);
			s.put("entities", entities);
			if (entities.has("media")) {
				s.put("extended_entities", new JSONObject().put("media", entities.getJSONArray("media")));
			}
			s.put("source", "<a href=\"" + base + "\" rel=\"nofollow\">Stand-in</a>");
			s.put("in_reply_to_status_id", t.inReplyTo == null ? JSONObject.NULL : (Object) t.inReplyTo.id);
			s.put("in_reply_to_status_id_str", t.inReplyTo == null ? JSONObject.NULL : (Object) String.valueOf(t.inReplyTo.id));
			JSONObject replyUser = t.inReplyTo == null ? null : users.get(t.inReplyTo.user);
			s.put("in_reply_to_user_id", replyUser == null ? JSONObject.NULL : (Object) replyUser.getLong("id"));
			s.put("in_reply_to_user_id_str", replyUser == null ? JSONObject.NULL : (Object) replyUser.getString("id"));
			s.put("in_reply_to_screen_name", replyUser == null ? JSONObject.NULL : (Object) t.inReplyTo.user);
			s.put("user", userJson(users.get(t.user)));
			if (t.lat != null) {
				s.put("geo", new JSONObject().put("type", "Point").put("coordinates", new JSONArray().put(t.lat).put(t.lng)));
				s.put("coordinates", new JSONObject().put("type", "Point").put("coordinates", new JSONArray().put(t.lng).put(t.lat)));
			} else {
				s.put("geo", JSONObject.NULL);
				s.put("coordinates", JSONObject.NULL);
			}
			s.put("place", JSONObject.NULL);
			s.put("contributors", JSONObject.NULL);
			if (t.retweetOf != null) {
				s.put("retweeted_status", statusJson(t.retweetOf, extended));
			}
			s.put("is_quote_status", false);
			Tweet counted = t.retweetOf != null ? t.retweetOf : t;
			s.put("retweet_count", counted.retweets);
			s.put("favorite_count", t.retweetOf != null ? 0 : t.favourites);
			s.put("favorited", t.favorited);
			s.put("retweeted", counted.retweeted);
			if (t.media != null) {
				s.put("possibly_sensitive", false);
			}
			// Every status is marked English, whatever its text, where the real API detects the
			// language or gives und.
			s.put("lang", "en");
			return s;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private JSONObject entities(Tweet t) throws JSONException {
		JSONObject entities = new JSONObject();
		JSONArray hashtags = new JSONArray();
		Matcher m = HASHTAG.matcher(t.text);
		while (m.find()) {
			hashtags.put(new JSONObject().put("text", m.group(1)).put("indices", indices(t.text, m.start(), m.end())));
		}
		entities.put("hashtags", hashtags);
		// Cashtags and links in the text are never extracted, so symbols here and urls below stay
		// empty, unlike real entities.
		entities.put("symbols", new JSONArray());
		JSONArray mentions = new JSONArray();
		m = MENTION.matcher(t.text);
		while (m.find()) {
			JSONObject user = null;
			for (JSONObject u : users.values()) {
				if (u.getString("screen_name").equalsIgnoreCase(m.group(1))) {
					user = u;
				}
			}
			if (user != null) {
				mentions.put(new JSONObject().put("screen_name", user.getString("screen_name"))
						.put("name", user.getString("name")).put("id", user.getLong("id"))
						.put("id_str", String.valueOf(user.getLong("id")))
						.put("indices", indices(t.text, m.start(), m.end())));
			}
		}
		entities.put("user_mentions", mentions);
		entities.put("urls", new JSONArray());
		int at = t.media == null ? -1 : t.text.indexOf(t.media.getString("url"));
		if (at >= 0) {
			String url = t.media.getString("url");
			String owner = t.retweetOf != null ? t.retweetOf.user : t.user;
			long ownerTweet = t.retweetOf != null ? t.retweetOf.id : t.id;
			// Each size of the photo is reported as 48 by 48, whatever the picture; real media
			// give every size its own dimensions.
			JSONObject size = new JSONObject().put("w", 48).put("h", 48).put("resize", "fit");
			JSONObject media = new JSONObject();
			media.put("id", t.media.getLong("id"));
			media.put("id_str", String.valueOf(t.media.getLong("id")));
			media.put("indices", indices(t.text, at, at + url.length()));
			media.put("media_url", base + "/img/" + t.media.getString("file"));
			media.put("media_url_https", base + "/img/" + t.media.getString("file"));
			media.put("url", url);
			media.put("display_url", "pic.twitter.com/" + url.substring(url.lastIndexOf('/') + 1));
			media.put("expanded_url", "https://twitter.com/" + owner + "/status/" + ownerTweet + "/photo/1");
			media.put("type", "photo");
			media.put("sizes", new JSONObject().put("thumb", new JSONObject(size.toString()).put("resize", "crop"))
					.put("small", size).put("medium", size).put("large", size));
			entities.put("media", new JSONArray().put(media));
		}
		return entities;
	}

	private static JSONArray indices(String text, int start, int end) {
		return new JSONArray().put(text.codePointCount(0, start)).put(text.codePointCount(0, end));
	}

	private JSONObject userJson(JSONObject user) throws JSONException {
		String name = user.getString("screen_name");
		int count = 0;
		for (Tweet t : statuses.values()) {
			if (t.user.equals(name)) {
				count++;
			}
		}
		JSONObject u = new JSONObject();
		u.put("id", user.getLong("id"));
		u.put("id_str", String.valueOf(user.getLong("id")));
		u.put("name", user.getString("name"));
		u.put("screen_name", name);
		u.put("location", "");
		u.put("description", "");
		u.put("url", JSONObject.NULL);
		u.put("protected", false);
		// Follower, friend, list and favourite counts are fixed at zero and the creation time is
		// fixed; only statuses_count is counted from the stored statuses.
		u.put("followers_count", 0);
		u.put("friends_count", 0);
		u.put("listed_count", 0);
		u.put("created_at", "Thu Jan 01 10:00:00 +0000 2026");
		u.put("favourites_count", 0);
		u.put("geo_enabled", true);
		u.put("verified", false);
		u.put("statuses_count", count);
		u.put("lang", JSONObject.NULL);
		u.put("profile_image_url", base + "/img/" + name + "_normal.png");
		u.put("profile_image_url_https", base + "/img/" + name + "_normal.png");
		u.put("default_profile", true);
		u.put("default_profile_image", false);
		return u;
	}

	private Reply image(String name) throws JSONException {
		for (String user : users.keySet()) {
			if (name.equals(user + "_normal.png") || name.equals(user + "_bigger.png")) {
				return new Reply(200, "image/png", image);
			}
		}
		for (Tweet t : statuses.values()) {
			if (t.media != null && name.equals(t.media.getString("file"))) {
				return new Reply(200, "image/png", image);
			}
		}
		return json(404, "{\"error\":\"not found\"}");
	}

	private static Reply twitterError(int code, int errorCode, String message) throws JSONException {
		JSONObject error = new JSONObject().put("message", message).put("code", errorCode);
		return json(code, new JSONObject().put("errors", new JSONArray().put(error)).toString());
	}

	// ---------------------------------------------------------------- Geocoder

	private Reply geocode(String address) throws JSONException {
		// No key parameter is read, so results come without one; the real geocoder answers
		// REQUEST_DENIED.
		JSONObject answer = new JSONObject();
		JSONArray results = new JSONArray();
		String[] words = address == null ? new String[0] : address.trim().toLowerCase(Locale.US).split("[\\s,]+");
		if (words.length == 0 || words[0].length() == 0) {
			answer.put("error_message", "Invalid request. Missing the 'address' parameter.");
			answer.put("results", results);
			answer.put("status", "INVALID_REQUEST");
			return json(200, answer.toString());
		}
		for (int i = 0; i < geoPlaces.length(); i++) {
			JSONObject place = geoPlaces.getJSONObject(i);
			String name = place.getString("name");
			boolean match = true;
			for (String word : words) {
				if (!name.toLowerCase(Locale.US).contains(word)) {
					match = false;
				}
			}
			if (match) {
				JSONObject location = new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"));
				// Results carry no address_components, which real geocoder results include.
				JSONObject result = new JSONObject();
				result.put("formatted_address", name);
				result.put("geometry", new JSONObject().put("location", location).put("location_type", "APPROXIMATE"));
				result.put("place_id", "standin-" + i);
				result.put("types", new JSONArray().put("point_of_interest"));
				results.put(result);
			}
		}
		answer.put("results", results);
		answer.put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
		return json(200, answer.toString());
	}

	// ---------------------------------------------------------------- App backend

	private Reply backend(String method, String path, Map<String, String> p) throws JSONException {
		Matcher m;
		if (path.equals("/api/users")) {
			if (method.equals("POST")) {
				if (empty(p.get("regId"))) {
					return json(422, "{\"error\":\"regId is missing\"}");
				}
				byte[] bytes = new byte[16];
				random.nextBytes(bytes);
				StringBuilder token = new StringBuilder();
				for (byte b : bytes) {
					token.append(String.format("%02x", b));
				}
				devices.put(p.get("regId"), new String[] { p.get("name"), p.get("email"), token.toString() });
				return json(200, new JSONObject().put("auth_token", token.toString()).toString());
			}
			if (method.equals("DELETE")) {
				if (p.get("regId") == null || devices.remove(p.get("regId")) == null) {
					return json(404, "{\"error\":\"unknown regId\"}");
				}
				return json(200, "{}");
			}
		}
		if (path.equals("/api/v1/locations") && method.equals("POST")) {
			if (empty(p.get("name")) || !number(p.get("latitude")) || !number(p.get("longitude"))) {
				return json(422, "{\"error\":\"name, latitude and longitude are required\"}");
			}
			String email = p.get("user_email") == null ? "" : p.get("user_email");
			Place place = null;
			for (Place old : places) {
				if (old.email.equals(email) && old.name.equals(p.get("name"))) {
					place = old;
				}
			}
			if (place == null) {
				place = new Place();
				place.id = nextPlaceId++;
				place.email = email;
				place.name = p.get("name");
				places.add(place);
			}
			place.lat = Double.parseDouble(p.get("latitude"));
			place.lng = Double.parseDouble(p.get("longitude"));
			place.home = "true".equals(p.get("home"));
			return json(200, placeJson(place).toString());
		}
		if ((m = Pattern.compile("/api/v1/locations/(\\d+)").matcher(path)).matches() && method.equals("DELETE")) {
			// The app always sends id 1: the place is found by name (and by user_email when sent).
			for (Place place : places) {
				if (place.name.equals(p.get("name")) && (p.get("user_email") == null || place.email.equals(p.get("user_email")))) {
					places.remove(place);
					return json(200, placeJson(place).toString());
				}
			}
			return json(404, "{\"error\":\"no such location\"}");
		}
		if ((m = Pattern.compile("/api/v1/users/\\d+/notifications(/(\\d+))?").matcher(path)).matches() && method.equals("GET")) {
			String email = p.get("user_email") == null ? "" : p.get("user_email");
			if (m.group(2) != null) {
				for (Place place : places) {
					if (place.id == Integer.parseInt(m.group(2))) {
						JSONArray tweets = new JSONArray();
						for (Tweet t : near(place)) {
							tweets.put(statusJson(t, false));
						}
						return json(200, new JSONObject().put("notification", notificationJson(place)).put("tweets", tweets).toString());
					}
				}
				return json(404, "{\"error\":\"no such notification\"}");
			}
			JSONArray notifications = new JSONArray();
			JSONArray tweets = new JSONArray();
			List<Long> seen = new ArrayList<Long>();
			if (!Boolean.FALSE.equals(notificationFlags.get(email))) {
				for (Place place : places) {
					if (place.email.equals(email) && near(place).size() > 0) {
						notifications.put(notificationJson(place));
						for (Tweet t : near(place)) {
							if (!seen.contains(t.id)) {
								seen.add(t.id);
								tweets.put(statusJson(t, false));
							}
						}
					}
				}
			}
			return json(200, new JSONObject().put("notifications", notifications).put("tweets", tweets).toString());
		}
		if (path.equals("/api/v1/notification_flag") && method.equals("POST")) {
			if (!"true".equals(p.get("flag")) && !"false".equals(p.get("flag"))) {
				return json(422, "{\"error\":\"flag must be true or false\"}");
			}
			String email = p.get("user_email") == null ? "" : p.get("user_email");
			notificationFlags.put(email, Boolean.valueOf(p.get("flag")));
			return json(200, new JSONObject().put("flag", Boolean.valueOf(p.get("flag"))).toString());
		}
		return json(404, "{\"error\":\"not found\"}");
	}

	private static boolean empty(String value) {
		return value == null || value.trim().length() == 0 || value.equals("null");
	}

	private static boolean number(String value) {
		if (empty(value)) {
			return false;
		}
		try {
			return !Double.isNaN(Double.parseDouble(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The geotagged tweets within NOTIFICATION_RADIUS_KM of the place, newest first. */
	private List<Tweet> near(Place place) {
		List<Tweet> list = new ArrayList<Tweet>();
		for (Tweet t : statuses.values()) {
			if (t.lat != null && distanceKm(place.lat, place.lng, t.lat, t.lng) <= NOTIFICATION_RADIUS_KM) {
				list.add(t);
			}
		}
		Collections.sort(list, new Comparator<Tweet>() {
			public int compare(Tweet a, Tweet b) {
				return Long.compare(b.time, a.time);
			}
		});
		return list;
	}

	private JSONObject notificationJson(Place place) throws JSONException {
		int count = near(place).size();
		JSONObject n = new JSONObject();
		n.put("notification_id", place.id);
		n.put("text", count + " new tweets around " + place.name);
		n.put("location", place.lat + "," + place.lng);
		n.put("name", place.name);
		n.put("count", count);
		return n;
	}

	private static JSONObject placeJson(Place place) throws JSONException {
		return new JSONObject().put("id", place.id).put("name", place.name).put("user_email", place.email)
				.put("latitude", place.lat).put("longitude", place.lng).put("home", place.home);
	}

	private static Reply json(int code, String body) {
		try {
			return new Reply(code, "application/json;charset=utf-8", body.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
