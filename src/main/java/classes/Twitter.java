package classes;

/**
 * A tweet row: the author's name and the tweet text.
 */
public class Twitter {

	/**
	 * Both fields are stored exactly as passed, null included. This class does no checking.
	 */
	String username;
	String tweet_text;

	// constructor
	public Twitter(String username, String tweet_text) {
		this.username = username;
		this.tweet_text = tweet_text;
	}

	public String getUsername() {
		return this.username;
	}

	public String getTweet_text() {
		return this.tweet_text;
	}

}
