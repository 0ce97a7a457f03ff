package geo.tweets.main;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import classes.Alert;

import com.google.android.gms.maps.GoogleMap;

import db.DatabaseHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.TwitterSearch;

import twitter4j.TwitterObjectFactory;

/**
 * Loads the tweets of a notification from the app backend and places them as TwitterSearch does.
 * With an alert, that alert is marked visited.
 */
public class Notification extends TwitterSearch {
	// Context
	private Context context;

	// Request
	private URL url;

	// Notification being opened, or null
	private Alert alert;

	public Notification(Context context, Activity activity, String url,
			GoogleMap map, HashMap<String, twitter4j.Status> twitter_feed,
			LinearLayout list_layout, Alert alert) throws MalformedURLException {
		super(context, activity, map, twitter_feed, list_layout);
		this.context = context;
		// A malformed URL fails here, before the task is started.
		this.url = new URL(url);
		this.alert = alert;
	}

	@Override
	protected ArrayList<twitter4j.Status> doInBackground(String... strings) {
		ArrayList<twitter4j.Status> list = new ArrayList<twitter4j.Status>();
		try {
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			BufferedReader re = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			String data = "";
			String line = "";
			// readLine drops the line breaks. Joining without them still gives valid JSON, because
			// JSON strings cannot hold raw newlines.
			while ((line = re.readLine()) != null) {
				data += line;
			}
			re.close();
			connection.disconnect();
			// The body must be an object with a "tweets" array of statuses in Twitter's JSON
			// format.
			JSONArray tweets = new JSONObject(data).getJSONArray("tweets");
			for (int i = 0; i < tweets.length(); i++) {
				twitter4j.Status t = TwitterObjectFactory.createStatus(tweets
						.getJSONObject(i).toString());
				// Only tweets with exact coordinates can be placed on the map.
				if (t.getGeoLocation() != null) {
					list.add(t);
				}
			}
		} catch (Exception e) {
			System.out.println("Couldn't load notification: " + e);
			// null signals failure. An empty list means no geotagged tweets were found.
			list = null;
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<twitter4j.Status> statuses) {
		// TwitterSearch's handling runs first. The alert is marked only after a successful load.
		super.onPostExecute(statuses);
		// The opened notification now counts as read.
		if (statuses != null && alert != null) {
			alert.set_visited(1);
			// Writes the visited flag back to the database row for this alert.
			new DatabaseHandler(context).updateNotification(alert);
		}
	}

}
