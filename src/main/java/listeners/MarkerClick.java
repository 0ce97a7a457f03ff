/*
 * Handles marker taps by hiding the reply panel and the soft keyboard, then leaving the rest of
 * the click to the map.
 */
package listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MarkerClick implements GoogleMap.OnMarkerClickListener {

	private LinearLayout bottom_layout;
	private Context context;
	private EditText tweet_reply;
	
	public MarkerClick(Context context,LinearLayout bottom_layout,EditText tweet_reply) {
		this.context = context;
		this.tweet_reply = tweet_reply;
		this.bottom_layout = bottom_layout;
		
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		bottom_layout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tweet_reply.getWindowToken(), 0);
		// Returning false lets the map run its default marker handling, which centres the camera
		// and opens the info window.
		return false;
	}

}
