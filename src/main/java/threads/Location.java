/*
 * Geocodes a place name and saves the resulting latitude and longitude in shared preferences under
 * keys tied to the signed-in user. onPreExecute checks the network and either cancels the task or
 * shows a dialog with the caller's message. doInBackground returns the Geocoding API body, or null
 * on failure. onPostExecute parses the first match, commits both coordinates, and adds the user
 * email, token, coordinates and a home flag to the params map. The constructor seeds params with
 * the given name and opens the editor used later.
 */
package threads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import geo.tweets.main.R;

import others.Constant;

public class Location extends AsyncTask<String, Void, String> {

	/**
	 * Text for the progress dialog, supplied by the caller.
	 */
	String dialog_message = null;
	// static values to be inititalized of API
	static final String URL = "https://maps.googleapis.com/maps/api/geocode/json?address=";
	static final String API_KEY = "YOUR_GOOGLE_API_KEY";

	// Current Context
	Context context;
	Activity activity;

	// Shared Preferences
	SharedPreferences mSharedPreferences;
	/**
	 * Opened once in the constructor and committed in onPostExecute after both coordinates are
	 * written.
	 */
	SharedPreferences.Editor editor;

	// Progressbar
	private ProgressDialog pDialog;

	// Paramters
	Map<String, String> params;

	// Constructor
	public Location(Context context, Activity activity, String name,
			String dialog_message) {
		// Initializing the globals within the class
		this.context = context;
		this.activity = activity;
		// Mode 0 is private mode; the file is Constant.PREF_NAME, so the user name stored
		// elsewhere can be read here.
		mSharedPreferences = context.getSharedPreferences(
				Constant.PREF_NAME, 0);
		this.editor = mSharedPreferences.edit();
		this.params = new HashMap<String, String>();
		// params holds only the name until a successful parse adds the remaining entries.
		this.params.put("name", name);
		this.dialog_message = dialog_message;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!isOnline()) {
			Toast.makeText(context,
					"Please Check your internet conneciton .....",
					Toast.LENGTH_LONG).show();
			cancel(true);
			return;
		}
		pDialog = new ProgressDialog(activity);
		pDialog.setMessage(this.dialog_message);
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
			while ((line = re.readLine()) != null) {
				data += line;
			}

			return data;

		} catch (Exception e) {
			e.printStackTrace();
			// Returning null lets onPostExecute tell a failed request apart from a response.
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
		if (result == null) {
			pDialog.dismiss();
			Toast.makeText(
					context,
					"Action couldn't suceessfull, Please check your internet connection",
					Toast.LENGTH_LONG).show();
		} else {
			try {
				jsonobj = new JSONObject(result);
				strjson = jsonobj.getString("results");
				JSONArray json = new JSONArray(strjson);
				// Only the first match is used; an empty results array throws JSONException, which
				// is caught below, so nothing is saved.
				JSONObject result_json = json.getJSONObject(0);
				JSONObject loc = result_json.getJSONObject("geometry")
						.getJSONObject("location");
				lng = loc.getString("lng");
				lat = loc.getString("lat");
				// per-user latitude and longitude keys
				this.editor.putString(
						R.string.lat + ":"
								+ mSharedPreferences.getString(
										Constant.PREF_USER_NAME, null), lat);
				// Both keys end with the stored user name, e.g. R.string.lon + ":alice". With no name
				// stored, the suffix becomes the text "null", so such users share one slot.
				this.editor.putString(
						R.string.lon + ":"
								+ mSharedPreferences.getString(
										Constant.PREF_USER_NAME, null), lng);
				// Both keys are written in one synchronous commit, so readers see either both new
				// values or neither; R.string ids are ints, so each key begins with a number.
				this.editor.commit();
				Log.v("Latitude and Longitude has been saved", lat + lng);
				this.params
						.put("user_email",
								mSharedPreferences.getString(
										Constant.PREF_USER_NAME, null)
										+ "@twitter.com");
				// The token is read from the "auth_token" key; when that key is absent, the map
				// holds null.
				this.params.put("user_token", mSharedPreferences.getString(
						"auth_token", null));
				this.params.put("latitude", lat);
				this.params.put("longitude", lng);
				// Every value in params is a string, so the flag is stored as the text "false".
				this.params.put("home", "false");
				pDialog.dismiss();
			} catch (JSONException e1) {
				e1.printStackTrace();
				// The dialog is also dismissed when parsing fails, so it closes whenever a
				// response arrived.
				pDialog.dismiss();
			}
		}

	}

	// Customized IsOnline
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
