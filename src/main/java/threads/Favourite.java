/*
 * Favourites or unfavourites one tweet in the background and records the result in preferences.
 * onPreExecute cancels the task with a toast when there is no network; onPostExecute is not called
 * for a cancelled task. doInBackground builds a client from the app keys and the stored access
 * token, and flag picks the call. On success onPostExecute shows a toast and stores
 * "favourite:<id>" as !flag; while the "map" preference is true it hides and reshows the marker's
 * info window around that write, so the window is drawn again from the new state.
 */
package threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.Marker;

import geo.tweets.main.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * With flag false it favourites tweet_id, and with flag true it removes the favourite.
 * Per-tweet state is kept in preferences under "favourite:<id>".
 */
public class Favourite extends AsyncTask<String, Void, Void> {

	/**
	 * marker is used only while the "map" preference is true.
	 */
	public Favourite(Context context, Long tweet_id, Boolean flag, Marker marker) {
		this.tweet_id = tweet_id;
		this.context = context;
		this.flag = flag;
		this.consumerKey = this.context
				.getString(R.string.twitter_consumer_key);
		this.consumerSecret = this.context
				.getString(R.string.twitter_consumer_secret);
		mSharedPreferences = this.context.getSharedPreferences(
				PREF_NAME, 0);
		editor = mSharedPreferences.edit();
		this.marker = marker;
	}

	/**
	 * Static, so every instance shares it and each constructor reassigns it.
	 */
	private static SharedPreferences mSharedPreferences;
	private ProgressDialog pDialog;

	// Shared Preferences
	private static final String PREF_NAME = "sample_twitter_pref";
	private static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";

	// Client Parameters
	private String consumerKey = null;
	private String consumerSecret = null;

	// Contexts
	private Context context;

	// Tweet Id
	Long tweet_id;

	// Flag
	Boolean flag;

	// Shared Preferences
	SharedPreferences.Editor editor;

	//Marker
	Marker marker;

	// Set when the Twitter request fails
	boolean failed = false;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!isOnline()) {
			Toast.makeText(context,
					"Please Check your internet conneciton .....",
					Toast.LENGTH_LONG).show();
			// The task stops before doInBackground runs, so pDialog is not needed on this path.
			cancel(true);
			return;
		}
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("Please wait ...");
		pDialog.setIndeterminate(true);
		// Cancelling the dialog only closes it; no listener is set, so the request keeps running.
		pDialog.setCancelable(true);
		pDialog.show();

	}

	@Override
	protected Void doInBackground(String... arg0) {
		try {
			// configuring the client with the consumer keys and access token
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(this.consumerKey);
			builder.setOAuthConsumerSecret(this.consumerSecret);
			// An empty string is used when no token is stored; the request then fails and the
			// failure toast is shown.
			String access_token = mSharedPreferences.getString(
					PREF_KEY_OAUTH_TOKEN, "");
			String access_token_secret = mSharedPreferences.getString(
					PREF_KEY_OAUTH_SECRET, "");
			AccessToken accessToken = new AccessToken(access_token,
					access_token_secret);
			Twitter twitter = new TwitterFactory(builder.build())
					.getInstance(accessToken);
			// remove the favourite, or favourite the tweet
			if(flag){
				twitter.destroyFavorite(tweet_id);
			}else{
				twitter.createFavorite(tweet_id);
			}
		} catch (TwitterException e) {
			// onPostExecute then reports the failure and keeps the stored state.
			Log.d("Failed to favourite!", "" + e.getMessage());
			// Set on the background thread and read in onPostExecute, which AsyncTask runs after
			// doInBackground has returned.
			failed = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		pDialog.dismiss();
		if (failed) {
			Toast.makeText(context, "Action couldn't suceessfull, Please check your internet connection",
					Toast.LENGTH_LONG).show();
			return;
		}

		if(mSharedPreferences.contains("map")&& mSharedPreferences.getBoolean("map", false)){
			// Hidden here and shown again below after the new state is stored, because the info
			// window is a drawn picture that only updates when shown again.
			marker.hideInfoWindow();
		}
		if(flag){
			Toast.makeText(context, "Removed from favourites",
					Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(context, "Added to favourites",
					Toast.LENGTH_SHORT).show();
		}
		//Put Shared Preferences
		this.editor.putBoolean("favourite:"+tweet_id, !flag);
		this.editor.commit();

		if(mSharedPreferences.contains("map")&& mSharedPreferences.getBoolean("map", false)){
			marker.showInfoWindow();
		}

	}

	// Network Checking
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
