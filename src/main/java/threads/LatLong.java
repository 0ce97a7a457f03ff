/*
 * Geocodes an address on a background thread and centres a Google map on the first match.
 * onPreExecute checks connectivity and either cancels the task or shows a progress dialog.
 * doInBackground sends an HTTP GET to the Geocoding endpoint and returns the raw body, or null on
 * any exception. onPostExecute then runs on the UI thread: it dismisses the dialog, reads
 * results[0].geometry.location and moves the camera there at zoom 14.
 */
package threads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatLong extends AsyncTask<String, Void, String> {
	private Activity activity = null;
	// static values to be inititalized of API
	static final String URL = "https://maps.googleapis.com/maps/api/geocode/json?address=";
	static final String API_KEY = "YOUR_GOOGLE_API_KEY";

	// GoogleMaps and Current Context
	private GoogleMap map = null;
	private Context context = null;
	private HashMap<String, twitter4j.Status> twitter_feed = new HashMap<String, twitter4j.Status>();
	private ProgressDialog pDialog;

	// Constructor
	public LatLong(final Context context, final Activity activity,
			GoogleMap map, HashMap<String, twitter4j.Status> twitter_feed) {
		// Initializing the globals within the class
		this.map = map;
		this.context = context;
		this.twitter_feed = twitter_feed;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// cancel(true) makes the framework call onCancelled instead of onPostExecute once the
		// background step ends, so the dialog below is not shown.
		if (!isOnline()) {
			Toast.makeText(context,"Please Check your internet connection .....",Toast.LENGTH_LONG).show();
			cancel(true);
			return;
		}
		pDialog = new ProgressDialog(activity);
		pDialog.setMessage("Searching location ....");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(true);
		pDialog.show();
	}

	@Override
	// The core methods where the actual connection is established
	protected String doInBackground(String... arg) {
		String data = "";
		// building the geocode request URL for the address
		String url = URL + arg[0] + "&key=" + API_KEY;
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// getting response from the Google Geocoding API
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			// reading the JSON response
			BufferedReader re = new BufferedReader(new InputStreamReader(is));
			String line = "";
			// Lines are joined with no separator, which is harmless because JSON parsing ignores
			// line breaks.
			while ((line = re.readLine()) != null) {
				data += line;
			}

			return data;

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether I/O, HTTP or a missing entity, ends up here, and the null tells
			// onPostExecute that no response arrived.
			return null;
		} finally {
			// releases the connection and its response stream
			httpClient.getConnectionManager().shutdown();
		}

	}

	@Override
	protected void onPostExecute(String result) {
		String lng = "";
		String lat = "";
		String strjson = "";
		JSONObject jsonobj;
		// A null result means the request failed, so only a message is shown and the map is left
		// untouched.
		if (result == null) {
			Toast.makeText(context,"Please check internet conection ....",Toast.LENGTH_LONG).show();
			pDialog.dismiss();
		} else {
			pDialog.dismiss();
			try {
				jsonobj = new JSONObject(result);
				strjson = jsonobj.getString("results");
				JSONArray json = new JSONArray(strjson);
				// Only the first geocoding match is used; an empty results array throws
				// JSONException, which is caught below, so the camera does not move.
				JSONObject result_json = json.getJSONObject(0);
				JSONObject loc = result_json.getJSONObject("geometry")
						.getJSONObject("location");
				lng = loc.getString("lng");
				lat = loc.getString("lat");
				if (lng != "" && lat != "") {
					// The coordinates are read as strings and then parsed, e.g. lat "48.85" and
					// lng "2.35" become LatLng(48.85, 2.35).
					LatLng main = new LatLng(Double.parseDouble(lat),
							Double.parseDouble(lng));
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(main, 14f));
				}
				strjson = jsonobj.getString("results");
				System.out.println(strjson);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Returns true when an active network exists and is connected or still connecting, and false
	 * when none is active.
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
