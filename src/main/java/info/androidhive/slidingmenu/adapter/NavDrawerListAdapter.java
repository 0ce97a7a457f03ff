/*
 * Drawer rows built from a fixed array of titles plus a parallel array of counts. setCount changes
 * one count and tells the list to redraw; getView shows the number only when it is above zero.
 */
package info.androidhive.slidingmenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import geo.tweets.main.R;

/**
 * Rows of the navigation drawer: a title and a count, the count shown only when above 0.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private String[] titles;
	private int[] counts;

	public NavDrawerListAdapter(Context context, String[] titles) {
		this.context = context;
		this.titles = titles;
		// Same length as titles, with every count starting at 0, so no number is shown until
		// setCount is called.
		this.counts = new int[titles.length];
	}

	/**
	 * Sets the count shown on the row at position and redraws the rows.
	 */
	public void setCount(int position, int count) {
		// position must lie within the titles array, or this throws
		// ArrayIndexOutOfBoundsException.
		counts[position] = count;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows that scroll away are reused; each field is set again below so a reused row shows no
		// stale count.
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView counter = (TextView) convertView.findViewById(R.id.counter);
		title.setText(titles[position]);
		// A count of 3 shows "3"; 0 or any negative count hides the counter with GONE, so it takes
		// no space.
		if (counts[position] > 0) {
			counter.setText(String.valueOf(counts[position]));
			counter.setVisibility(View.VISIBLE);
		} else {
			counter.setVisibility(View.GONE);
		}
		return convertView;
	}
}
