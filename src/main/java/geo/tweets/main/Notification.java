package geo.tweets.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import classes.Alert;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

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

import twitter4j.TwitterObjectFactory;

/**
 * Loads the tweets of a notification from the app backend and adds a marker for each geotagged
 * one, as TwitterSearch does. With an alert, that alert is marked visited.
 */
public class Notification extends AsyncTask<String, Void, ArrayList<twitter4j.Status>> {
	private ProgressDialog pDialog;

	// Context
	private Context context;
	private Activity activity;

	// Request
	private URL url;

	// Maps
	private GoogleMap map;

	// Layouts
	private LinearLayout list_layout = null;

	// Instance Hash Map
	private HashMap<String, twitter4j.Status> twitter_feed = null;

	// Notification being opened, or null
	private Alert alert;

	public Notification(Context context, Activity activity, String url,
			GoogleMap map, HashMap<String, twitter4j.Status> twitter_feed,
			LinearLayout list_layout, Alert alert) throws MalformedURLException {
		this.context = context;
		this.activity = activity;
		this.url = new URL(url);
		this.map = map;
		this.twitter_feed = twitter_feed;
		this.list_layout = list_layout;
		this.alert = alert;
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
		}
		pDialog = new ProgressDialog(activity);
		pDialog.setMessage("Loading Tweets ...");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(true);
		pDialog.show();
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
			while ((line = re.readLine()) != null) {
				data += line;
			}
			re.close();
			connection.disconnect();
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
		if(statuses!=null){
			for(int i = 0; i< statuses.size(); i++){
				twitter4j.Status s = statuses.get(i);
				LatLng p = new LatLng(s.getGeoLocation().getLatitude(),s.getGeoLocation().getLongitude());
				// The key equals the marker snippet, e.g. "tweet:12345".
				this.twitter_feed.put("tweet:" + s.getId(), s);
				map.addMarker(new MarkerOptions().title("Twitter")
						.snippet(("tweet:" + s.getId())).position(p)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
			}
			if(statuses.size()>0){
				list_layout.setVisibility(View.VISIBLE);
			}else{
				list_layout.setVisibility(View.GONE);
			}
			// The opened notification now counts as read.
			if(alert!=null){
				alert.set_visited(1);
				new DatabaseHandler(context).updateNotification(alert);
			}
			pDialog.dismiss();
		}else{
			Toast.makeText(
					context,
					"Action couldn't suceessfull, Please check your internet connection",
					Toast.LENGTH_LONG).show();
			pDialog.dismiss();
		}
	}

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
