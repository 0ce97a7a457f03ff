/*
 * Handles taps on the map by hiding the reply panel and the soft keyboard. The tweet list is shown
 * only when the feed map holds entries.
 */
package listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import twitter4j.Status;

public class MapClick implements GoogleMap.OnMapClickListener {

	private Context context;
	private LinearLayout bottom_layout;
	private LinearLayout list_layout;
	private EditText tweet_reply;
	private HashMap<String, Status> twitter_feed;
	public MapClick(Context context,HashMap<String, Status> twitter_feed,LinearLayout bottom_layout,EditText tweet_reply,LinearLayout list_layout) {
		this.context = context;
		this.tweet_reply = tweet_reply;
		this.bottom_layout = bottom_layout;
		this.list_layout = list_layout;
		this.twitter_feed = twitter_feed;
		
	}
	@Override
	public void onMapClick(LatLng point) {
		bottom_layout.setVisibility(View.GONE);
		// With an empty feed the list stays hidden, so only the map remains.
		if(twitter_feed.size() > 0)
		{
			
		this.list_layout.setVisibility(View.VISIBLE);
		}
		else {
			this.list_layout.setVisibility(View.GONE);
		}
		// The keyboard is closed through the reply field's window token, so the field needs to be
		// attached to a window.
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tweet_reply.getWindowToken(), 0);

	}

}
