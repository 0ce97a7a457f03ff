/*
 * Searches Twitter for geotagged tweets within one kilometre of a point and drops a marker for
 * each one on the map. The caller passes "lat,lng" as the only argument. doInBackground builds a
 * Twitter4J client from the resource consumer keys and the stored OAuth token pair, then runs a
 * query for up to 100 results with an optional per-user result type. It keeps only tweets that
 * carry coordinates and returns null if the search fails. onPostExecute stores each tweet in the
 * shared map under "tweet:<id>", gives its marker the same key as snippet, and shows the list
 * layout only when results exist.
 */
package threads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import geo.tweets.main.R;

import java.util.ArrayList;
import java.util.HashMap;

import twitter4j.GeoLocation;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterSearch extends AsyncTask<String, Void, ArrayList<twitter4j.Status>> {
	/**
	 * Static, so all instances share it, and each constructor reassigns it.
	 */
	private static SharedPreferences mSharedPreferences;
	private ProgressDialog pDialog;

	// Shared Preferences
	private static final String PREF_NAME = "sample_twitter_pref";
	private static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	private static final String PREF_USER_NAME = "twitter_user_name";

	// Twitter Keys
	private String consumerKey = null;
	private String consumerSecret = null;

	// Context
	private Context context;
	private Activity activity;

	// Maps
	private GoogleMap map;

	// Layouts
	private LinearLayout list_layout = null;

	// Instance Hash Map
	private HashMap<String, twitter4j.Status> twitter_feed = null;

	/**
	 * twitter_feed is kept by reference, so tweets added in onPostExecute appear in the caller's
	 * map.
	 */
	public TwitterSearch(Context context, Activity activity, GoogleMap map, HashMap<String, twitter4j.Status> twitter_feed,LinearLayout list_layout) {
		this.map = map;
		this.context = context;
		this.activity = activity;
		this.twitter_feed = twitter_feed;
		// Initializing keys
		this.consumerKey = context.getString(R.string.twitter_consumer_key);
		this.consumerSecret = context
				.getString(R.string.twitter_consumer_secret);
		mSharedPreferences = context.getSharedPreferences(PREF_NAME, 0);
		this.list_layout = list_layout;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!isOnline()) {
			Toast.makeText(
					context,
					"Please Check your internet connection ...................",
					Toast.LENGTH_LONG).show();
			cancel(true);
			return;
		}
		pDialog = new ProgressDialog(activity);
		pDialog.setMessage("Loading Tweets ...");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(true);
		pDialog.show();
	}

	@Override
	protected ArrayList<twitter4j.Status> doInBackground(String... strings) {
		Twitter twitter;
		// e.g. "40.71,-74.00" gives lat "40.71" and lng "-74.00"; an argument without a comma
		// throws ArrayIndexOutOfBoundsException.
		String lat = strings[0].split(",")[0];
		String lng = strings[0].split(",")[1];
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(consumerKey);
		cb.setOAuthConsumerSecret(consumerSecret);
		String access_token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN,
				"");
		String access_token_secret = mSharedPreferences.getString(
				PREF_KEY_OAUTH_SECRET, "");
		cb.setOAuthAccessToken(access_token);
		cb.setOAuthAccessTokenSecret(access_token_secret);
		twitter = new TwitterFactory(cb.build()).getInstance();

		QueryResult result = null;
		GeoLocation loc = new GeoLocation(Double.parseDouble(lat),
				Double.parseDouble(lng));
		ArrayList<twitter4j.Status> list = new ArrayList<twitter4j.Status>();
		// The query text is empty, so only the geocode filter below limits the results.
		Query query = new Query("");
		// Tweets are limited to a 1 km radius around the given point.
		query.setGeoCode(loc, 1, "km");
		// Asks for at most 100 tweets in a single page.
		query.setCount(100);
		// per-user result type preference
		if (mSharedPreferences.contains(R.string.tweet_type + ":"
				+ mSharedPreferences.getString(PREF_USER_NAME, null))) {
			// The key is the int resource id plus ":" and the user name. "mixed" and "popular"
			// match without regard to case, and any other value falls back to recent. With no key
			// stored, the API default applies.
			String check = mSharedPreferences.getString(R.string.tweet_type + ":"
					+ mSharedPreferences.getString(PREF_USER_NAME, null), null);
			if ("mixed".equalsIgnoreCase(check)) {
				query.setResultType(Query.ResultType.mixed);
			} else if ("popular".equalsIgnoreCase(check)) {
				query.setResultType(Query.ResultType.popular);

			} else {
				query.resultType(Query.ResultType.recent);
			}
		}
		try {
			result = twitter.search(query);
			ArrayList<twitter4j.Status> tweets = (ArrayList<twitter4j.Status>) result
					.getTweets();
			for (int i = 0; i < tweets.size(); i++) {
				twitter4j.Status t = tweets.get(i);
				GeoLocation p = t.getGeoLocation();
				// Tweets without coordinates are dropped, because onPostExecute places each marker
				// from the tweet's GeoLocation.
				if (p != null) {
					list.add(t);
				}
			}
		} catch (TwitterException te) {
			System.out.println("Couldn't connect: " + te);
			// null tells onPostExecute the search failed, which it treats differently from an
			// empty list.
			list = null;
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<twitter4j.Status> statuses) {
		if(statuses!=null){
			for(int i = 0; i< statuses.size(); i++){
				twitter4j.Status s = statuses.get(i);
				LatLng p = new LatLng(s.getGeoLocation().getLatitude(),s.getGeoLocation().getLongitude());
				// The key, e.g. "tweet:123", is also the marker snippet, and a repeated id
				// overwrites the earlier entry.
				this.twitter_feed.put("tweet:" + s.getId(), s);
				map.addMarker(new MarkerOptions().title("Twitter")
						.snippet(("tweet:" + s.getId())).position(p)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
			}
			// The list is shown only when at least one geotagged tweet came back, and hidden for
			// an empty result.
			if(statuses.size()>0){
				list_layout.setVisibility(View.VISIBLE);
			}else{
				list_layout.setVisibility(View.GONE);
				
			}
			pDialog.dismiss();
		}else{
			Toast.makeText(
					context,
					"Action couldn't suceessfull, Please check your internet connection",
					Toast.LENGTH_LONG).show();
			// The dialog is dismissed on both paths, so it closes even when the search failed.
			pDialog.dismiss();
		}
	}

	/**
	 * Returns true only when an active network exists and is connected or connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

}
