/*
 * Key listener that consumes the Enter key and reacts with a log line and a short toast; every
 * other key is left to the view.
 */
package listeners;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

public class ReplyTweetListener implements View.OnKeyListener {
	private Context context;
	public ReplyTweetListener(Context context) {
		this.context = context;
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		
		// The event action is not checked, so both the press and the release of Enter reach this
		// branch.
		if(keyCode == KeyEvent.KEYCODE_ENTER)
		{	
			Log.v("message","hello world");
			Toast.makeText(context, "hello world", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

}
