/*
 * Retweets a tweet, or deletes an earlier retweet, through Twitter4J and records the outcome in
 * shared preferences. The constructor loads consumer keys from resources and, when a retweet entry
 * exists for the tweet, reads the saved retweet status id. doInBackground authenticates with the
 * stored OAuth token pair. Depending on flag, it either destroys that status or retweets the tweet
 * and saves the new status id. onPostExecute reports the result and stores whether the tweet is
 * now retweeted; when the "map" preference is true, it also refreshes the marker's info window.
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

public class Retweet extends AsyncTask<String, Void, Void> {

	/**
	 * flag true means undo an earlier retweet and false means retweet; the marker is touched only
	 * when the "map" preference is true.
	 */
	public Retweet(Context context, Long tweet_id,Boolean flag,Marker marker) {
		this.tweet_id = tweet_id;
		this.context = context;
		this.flag = flag;
		status = null;
		this.consumerKey = this.context
				.getString(R.string.twitter_consumer_key);
		this.consumerSecret = this.context
				.getString(R.string.twitter_consumer_secret);
		mSharedPreferences = this.context.getSharedPreferences(
				PREF_NAME, 0);
		editor = mSharedPreferences.edit();
		this.marker = marker;
		// Presence is checked on the boolean entry that onPostExecute writes, and the id is read
		// from the "retweeted:" entry; if that entry is missing, status_id stays 0.
		if(mSharedPreferences.contains("retweet:"+tweet_id)){
			this.status_id = mSharedPreferences.getLong("retweeted:"+tweet_id, 0);			
		}
	}

	/**
	 * Static, so all instances share one reference, and each constructor reassigns it.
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

	// Status
	twitter4j.Status status;

	// Shared Preferences
	SharedPreferences.Editor editor;
	
	// Status id
	private long status_id = 0;
	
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
			cancel(true);
			return;
		}
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("Please wait ...");
		pDialog.setIndeterminate(true);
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
			// Empty strings are used when no token is stored, so the request reaches Twitter with
			// blank credentials rather than failing here.
			String access_token = mSharedPreferences.getString(
					PREF_KEY_OAUTH_TOKEN, "");
			String access_token_secret = mSharedPreferences.getString(
					PREF_KEY_OAUTH_SECRET, "");
			AccessToken accessToken = new AccessToken(access_token,
					access_token_secret);
			Twitter twitter = new TwitterFactory(builder.build())
					.getInstance(accessToken);
			// undo the earlier retweet, or retweet the tweet
			if(flag){
				if(mSharedPreferences.contains("retweet:"+tweet_id)){
					// This deletes the retweet status by its saved id, not the original tweet, and
					// then drops the "retweet:" entry.
					twitter.destroyStatus(status_id);
					editor.remove("retweet:"+tweet_id);
					editor.commit();
				}
			}else{
				this.status = twitter.retweetStatus(tweet_id);
				// The retweet's own id is saved for a later undo, e.g. key "retweeted:123" maps to
				// the new status id.
				this.editor.putLong("retweeted:"+tweet_id, this.status.getId());
				this.editor.commit();
				
			}
		} catch (TwitterException e) {
			// onPostExecute then reports the failure and keeps the stored state.
			Log.d("Failed to post!", e.getMessage());
			failed = true;
		
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// onPostExecute runs only when the task was not cancelled, so onPreExecute has created the
		// dialog by this point.
		pDialog.dismiss();
		if (failed) {
			Toast.makeText(context, "Action couldn't suceessfull, Please check your internet connection",
					Toast.LENGTH_LONG).show();
			return;
		}
		
		// The info window is hidden here and shown again after the commit below, so it reopens
		// once the new state is stored.
		if(mSharedPreferences.contains("map")&& mSharedPreferences.getBoolean("map", false)){
			marker.hideInfoWindow();
		}	
		if(flag){
			Toast.makeText(context, "Deleted Successfully",
					Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(context, "Retweeted Successfully",
					Toast.LENGTH_SHORT).show();			
		}
		//Put Shared Preferences
		this.editor.putBoolean("retweet:"+tweet_id, !flag);
		this.editor.commit();
		
		if(mSharedPreferences.contains("map")&& mSharedPreferences.getBoolean("map", false)){
			marker.showInfoWindow();
		}
		
	}

	// Network Checking
	public boolean isOnline() {
		// Returns true only when an active network exists and is connected or connecting.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

}
