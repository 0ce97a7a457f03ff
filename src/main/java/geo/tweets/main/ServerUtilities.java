/*
 * Registers and unregisters the device's push id with the backend at CommonUtilities.SERVER_URL
 * using the Apache HTTP client. register posts the id with a name and email built from the stored
 * user name, and on a 2xx answer stores the id, the auth_token from the JSON body and the email.
 * unregister sends a DELETE with the id as a query parameter, then removes the stored id whatever
 * the outcome. Neither method throws: failures are logged and reported through
 * CommonUtilities.displayMessage.
 */
package geo.tweets.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import utils.URLUtils;

/**
 * Registers and unregisters the device with the app backend. Both run on the caller's thread,
 * which is the GCM service's background thread.
 */
public final class ServerUtilities {

	// Shared Preferences
	private static final String PREF_NAME = "sample_twitter_pref";
	/**
	 * Read here only; getString returns null when the key is not set.
	 */
	private static final String PREF_USER_NAME = "twitter_user_name";

	/**
	 * Register this account/device pair within the server.
	 */
	public static void register(Context context, String regId) {
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				PREF_NAME, 0);
		String name = mSharedPreferences.getString(PREF_USER_NAME, null);
		String email = name + "@twitter.com";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		try {
			HttpPost post = new HttpPost(CommonUtilities.SERVER_URL);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check, so the response is fully consumed on every
			// path.
			String body = response.getEntity() == null ? "" : EntityUtils
					.toString(response.getEntity());
			// Accepts 200 to 299 only; for example 201 passes, while a 302 or 500 is reported as a
			// failure.
			if (status < 200 || status >= 300) {
				throw new Exception("Post failed with error code " + status);
			}
			// A body that is not JSON or lacks auth_token throws JSONException here, so nothing is
			// stored and the failure message is shown.
			String auth_token = new JSONObject(body).getString("auth_token");
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("regid", regId);
			editor.putString("auth_token", auth_token);
			editor.putString("user_email", email);
			// commit writes synchronously, which is acceptable on the caller's background thread.
			editor.commit();
			CommonUtilities.displayMessage(context,
					"From Server: successfully added device!");
		} catch (Exception e) {
			Log.e(CommonUtilities.TAG, "Failed to register on server: " + e);
			CommonUtilities.displayMessage(context,
					"Could not register device on Server");
		}
	}

	/**
	 * Unregister this account/device pair within the server.
	 */
	public static void unregister(Context context, String regId) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				PREF_NAME, 0);
		// The id travels as a query parameter because the DELETE request carries no body.
		String url = URLUtils.addParameter(CommonUtilities.SERVER_URL,
				"regId", regId);
		try {
			HttpResponse response = new DefaultHttpClient()
					.execute(new HttpDelete(url));
			int status = response.getStatusLine().getStatusCode();
			if (response.getEntity() != null) {
				// Consuming the entity releases the connection even when the status is then
				// treated as a failure.
				EntityUtils.consume(response.getEntity());
			}
			if (status < 200 || status >= 300) {
				throw new Exception("Delete failed with error code " + status);
			}
			CommonUtilities.displayMessage(context,
					"From Server: successfully removed device!");
		} catch (Exception e) {
			Log.e(CommonUtilities.TAG, "Failed to unregister on server: " + e);
			CommonUtilities.displayMessage(context,
					"Could not unregister device on Server");
		}
		// The local id is dropped either way.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Removed even after a failed request, so the local id is gone while the server may still
		// hold it.
		editor.remove("regid");
		editor.commit();
	}

}
