/*
 * Opens the reply panel for one tweet and hides the list. It pre-fills the reply field with the
 * author and every mentioned user, shows the keyboard and saves the tweet id to preferences.
 */
package listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import geo.tweets.main.R;

import twitter4j.Status;
import twitter4j.User;
import twitter4j.UserMentionEntity;

public class ReplyClickListener implements View.OnClickListener{

	private Status status;
	private Context context;
	private ImageView back;
	private LinearLayout bottom_layout;
	private LinearLayout list_layout;
	SharedPreferences.Editor editor;
	/**
	 * Static, so all instances share one preferences handle, which each constructor replaces.
	 */
	static SharedPreferences mSharedPreferences;
	public ReplyClickListener(Context context, Status status,LinearLayout bottom_layout,LinearLayout list_layout,ImageView back) {
		
		this.status = status;
		this.context = context;
		this.back = back;
		this.bottom_layout = bottom_layout;
		this.list_layout = list_layout;
		
		mSharedPreferences = context.getSharedPreferences(
				"sample_twitter_pref", 0);
		editor = mSharedPreferences.edit();
	}
	@Override
	public void onClick(View v) {
		bottom_layout.setVisibility(View.VISIBLE);
		list_layout.setVisibility(View.GONE);
		back.setVisibility(View.VISIBLE);
        EditText reply_text = (EditText)bottom_layout.findViewById(R.id.reply_text);
        User user = status.getUser();
        UserMentionEntity[] user_mention = status.getUserMentionEntities();
        
        String mentions = "";
        // For author "a" mentioning "b" and "c", the loop gives "@b @c " and the field becomes "@a
        // @b @c ".
        for(int i=0;i<user_mention.length;i++)
        {
        	mentions += "@"+user_mention[i].getScreenName()+" ";
        }
        // The field is cleared first so text from an earlier reply is replaced, not appended to.
        reply_text.setText("");
        reply_text.append("@"+user.getScreenName()+" "+mentions);
        reply_text.requestFocus();
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(reply_text, InputMethodManager.SHOW_IMPLICIT);
        
		// The id of the tweet being answered is kept under reply_tweet_id in sample_twitter_pref
		// after this listener is gone.
		editor.putLong("reply_tweet_id", status.getId());
		editor.commit();
	}

}
