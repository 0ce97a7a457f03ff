/*
 * List adapter over a list of Twitter items that shows each item's username and tweet text in a
 * twitter_replay row. The caller's list object is kept, not copied, so its size at the time
 * getCount is called sets the row count.
 */
package geo.tweets.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import classes.Twitter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ViewHolder", "InflateParams" })
public class CustomeAdaptor extends BaseAdapter{
	
	List<Twitter> list = new ArrayList<Twitter>();
	Activity context;
	public CustomeAdaptor(Activity context,List<Twitter> list)
	{
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Twitter getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call, and the passed-in view v is never reused.
		View convertView_temp = inflater.inflate(R.layout.twitter_replay, null, true);
		TextView user_name = (TextView)convertView_temp.findViewById(R.id.user_name);
		TextView user_screen_name = (TextView)convertView_temp.findViewById(R.id.user_screen_name);
		user_name.setText(getItem(position).getUsername());
		user_screen_name.setText(getItem(position).getTweet_text());
		return convertView_temp;
	}

}
