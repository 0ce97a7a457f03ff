/*
 * Holds shared constants: a request code, a logout flag, the preference file name with the keys
 * for login state, the OAuth token pair and user profile data, and notification keys.
 */
package others;

public final class Constant {

	public static final int WEBVIEW_REQUEST_CODE = 100;
	public static final String LOGOUT_FLAG = "logout";
	
	// Shared Preferences
	public static final String PREF_NAME = "sample_twitter_pref";
	/**
	 * Retweet, TwitterSearch and SignOut each declare a private copy of the same file name and
	 * token keys, so a change here must be made there too.
	 */
	public static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	public static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	public static final String PREF_KEY_TWITTER_LOGIN = "is_twitter_loggedin";
	public static final String PREF_USER_NAME = "twitter_user_name";
	public static final String PREF_USER_IMAGE = "twitter_user_image";
	public static final String PREF_SCREEN_NAME = "screen_name";
	public static final String PREF_FULL_NAME = "full_name";
	
	// Notifications
	public static final String notification = "notification";
	public static final String notification_count = "notification_count";
	public static final String notification_flag = "notification_flag";
	
	
}
