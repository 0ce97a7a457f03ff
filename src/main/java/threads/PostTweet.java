/*
 * Posts the text passed as the first execute argument, as a reply to the tweet id stored under
 * "reply_tweet_id". onPreExecute cancels with a toast when offline, otherwise shows a progress
 * dialog; doInBackground builds a client from the app keys and the stored access token and returns
 * the posted status, or null when posting fails. onPostExecute closes the dialog and shows a
 * success or failure toast depending on that result.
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

import geo.tweets.main.R;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Posts the text passed as the first execute argument as a reply to the tweet whose id is stored
 * under "reply_tweet_id".
 */
public class PostTweet extends AsyncTask<String, Void, twitter4j.Status> {
	/**
	 * Static, so instances share it and each constructor reassigns it to the same preferences
	 * file.
	 */
	private static SharedPreferences mSharedPreferences;
	private ProgressDialog pDialog;

	// Shared Preferences
	private static final String PREF_NAME = "sample_twitter_pref";
	private static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";

	// Twitter Keys
	private String consumerKey = null;
	private String consumerSecret = null;

	// Context
	private Context context;
	/**
	 * Used for the progress dialog, which needs an activity window; the toasts use context.
	 */
	private Activity activity;

	public PostTweet(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		// Initializing keys
		this.consumerKey = context.getString(R.string.twitter_consumer_key);
		this.consumerSecret = context
				.getString(R.string.twitter_consumer_secret);
		mSharedPreferences = context.getSharedPreferences(PREF_NAME, 0);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!isOnline()) {
			Toast.makeText(
					context,
					"Please Check your internet connection ...................",
					Toast.LENGTH_LONG).show();
			// A cancelled task skips doInBackground and onPostExecute, so no dialog is made.
			cancel(true);
			return;
		}
		pDialog = new ProgressDialog(activity);
		pDialog.setMessage("Posting Tweet ...");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(true);
		pDialog.show();
	}

	@Override
	protected twitter4j.Status doInBackground(String... strings) {
		// Consumer keys and the stored access token all go into the configuration, so getInstance
		// needs no separate token; missing tokens default to empty strings.
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(consumerKey);
		cb.setOAuthConsumerSecret(consumerSecret);
		cb.setOAuthAccessToken(mSharedPreferences.getString(
				PREF_KEY_OAUTH_TOKEN, ""));
		cb.setOAuthAccessTokenSecret(mSharedPreferences.getString(
				PREF_KEY_OAUTH_SECRET, ""));
		Twitter twitter = new TwitterFactory(cb.build()).getInstance();
		// -1 (no stored id) leaves the status a plain tweet, not a reply.
		StatusUpdate update = new StatusUpdate(strings[0])
				.inReplyToStatusId(mSharedPreferences.getLong(
						"reply_tweet_id", -1));
		try {
			// strings[0] is required: calling execute with no argument throws
			// ArrayIndexOutOfBoundsException above, outside this try.
			return twitter.updateStatus(update);
		} catch (TwitterException e) {
			Log.d("Failed to post!", "" + e.getMessage());
			// null signals failure.
			return null;
		}
	}

	@Override
	protected void onPostExecute(twitter4j.Status status) {
		// The dialog is dismissed before either toast.
		pDialog.dismiss();
		if (status != null) {
			Toast.makeText(context, "Tweet posted successfully ...",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					context,
					"Tweet couldn't be posted, Please check your internet connection",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Any network that is connected or still connecting counts as online.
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
