/*
 * Opens the shared preference file and its editor in the constructor. Its background step returns
 * null and its post-execute step only calls the superclass, so running it changes no stored data.
 */
package threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

public class SignOut extends AsyncTask<Void, String, String> {

	public SignOut(Context context) {
		this.context = context;
		// Editor
		mSharedPreferences = this.context.getSharedPreferences(PREF_NAME, 0);
		this.editor = mSharedPreferences.edit();
	}

	/**
	 * Static, so each new instance replaces the shared reference.
	 */
	private static SharedPreferences mSharedPreferences;

	// Shared Preferences
	private static final String PREF_NAME = "sample_twitter_pref";

	// Contexts
	private Context context;

	// Shared Preferences
	SharedPreferences.Editor editor;

	@Override
	protected String doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

	}

}
