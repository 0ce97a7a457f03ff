/*
 * Runs one backend request off the main thread and reports the result with a toast. onPreExecute
 * checks the network and shows a progress dialog. doInBackground sends either a DELETE with params
 * in the query string or a form-encoded POST. onPostExecute closes the dialog and acts on whether
 * the status was 2xx. When location_change is set, a success also updates the local
 * DatabaseHandler store: a DELETE removes the given location and refreshes the adaptor, and any
 * other method adds a Location built from the name, latitude, longitude and home params. The
 * execute arguments are ignored; every input comes from the constructor.
 */
package threads;

import adaptors.LocationAdaptor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import db.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import utils.URLUtils;

/**
 * Sends params to the app backend, "POST" as a form or "DELETE" as query parameters, and toasts
 * message on a 2xx answer. For a location change a success is mirrored in the local database.
 */
public class UpdateLocation extends AsyncTask<String, Void, Boolean> {

	// Context
	Context context;
	/**
	 * Owner of the progress dialog; context serves the toasts, the database and the connectivity
	 * lookup.
	 */
	Activity activity;

	// Request
	String url;
	/**
	 * Sent as query parameters for DELETE and as form fields otherwise; a location-change POST
	 * must carry name, latitude and longitude, which onPostExecute parses back.
	 */
	Map<String, String> params;
	/**
	 * Compared with "DELETE" ignoring case; any other value, null included, is sent as a POST.
	 */
	String method;
	String message;

	// Location change
	boolean location_change;
	/**
	 * Used only after a successful DELETE, as the row to remove locally; adaptor may be null.
	 */
	classes.Location location;
	LocationAdaptor adaptor;

	// Progressbar
	private ProgressDialog pDialog;

	public UpdateLocation(Context context, Activity activity, String url,
			Map<String, String> params, String method, String message,
			boolean location_change, classes.Location location,
			LocationAdaptor adaptor) {
		this.context = context;
		this.activity = activity;
		this.url = url;
		this.params = params;
		this.method = method;
		this.message = message;
		this.location_change = location_change;
		this.location = location;
		this.adaptor = adaptor;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Offline: toast and cancel, so onPostExecute is never called for this run, and returning
		// here skips the dialog.
		if (!isOnline()) {
			Toast.makeText(context,
					"Please Check your internet conneciton .....",
					Toast.LENGTH_LONG).show();
			cancel(true);
			return;
		}
		pDialog = new ProgressDialog(activity);
		pDialog.setMessage("Please wait ...");
		pDialog.setIndeterminate(true);
		// Back closes only the dialog; the request keeps running and onPostExecute still follows.
		pDialog.setCancelable(true);
		pDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... arg) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpUriRequest request;
		try {
			// Each entry is appended by URLUtils.addParameter, so params {id=7} on .../locations
			// give .../locations?id=7, and a second entry adds &name=value.
			if ("DELETE".equalsIgnoreCase(method)) {
				String tmp = url;
				for (Map.Entry<String, String> param : params.entrySet()) {
					tmp = URLUtils.addParameter(tmp, param.getKey(),
							param.getValue());
				}
				request = new HttpDelete(tmp);
			} else {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> param : params.entrySet()) {
					pairs.add(new BasicNameValuePair(param.getKey(), param
							.getValue()));
				}
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				request = post;
			}
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// Reads the body to its end so the client's connection is released; its content is not
			// used.
			if (response.getEntity() != null) {
				EntityUtils.consume(response.getEntity());
			}
			// Only 2xx is success: 204 gives true, 301 or 404 give false, and any exception, from
			// a bad URL to no answer, also gives false.
			return status >= 200 && status < 300;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		pDialog.dismiss();
		if (result) {
			if (location_change) {
				DatabaseHandler db = new DatabaseHandler(context);
				// Reloading the adaptor from getAllLocations after the delete makes the shown list
				// match the table.
				if ("DELETE".equalsIgnoreCase(method)) {
					db.deleteLocation(location);
					if (adaptor != null) {
						adaptor.set_locations(db.getAllLocations());
					}
				} else {
					// latitude and longitude must be present numeric strings or parseDouble
					// throws; home is true only for "true" in any case, so a missing home means
					// false.
					db.addLocation(new classes.Location(params.get("name"),
							Double.parseDouble(params.get("latitude")),
							Double.parseDouble(params.get("longitude")),
							Boolean.parseBoolean(params.get("home"))));
				}
			}
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					context,
					"Action couldn't suceessfull, Please check your internet connection",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True while the active network is connected or connecting; no active network gives false.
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
