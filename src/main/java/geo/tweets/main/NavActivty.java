/*
 * Hosts the navigation drawer and swaps the fragment in the frame for each drawer pick, starting
 * with the map. The Notifications row shows the unread count from DatabaseHandler, refreshed at
 * start, on each pick, on the home button and whenever the drawer has just opened. The drawer
 * layout and list sit in static fields that other classes read through the getters, so they refer
 * to the most recently created activity. The device is registered for push messages when no
 * registration id is stored, and a notification intent opens the map in notification mode.
 */
package geo.tweets.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import db.DatabaseHandler;

import geo.tweets.menu.fragments.LocationsFragment;
import geo.tweets.menu.fragments.MapFragment;
import geo.tweets.menu.fragments.NotificationFragments;
import geo.tweets.menu.fragments.SettingsFragment;

import info.androidhive.slidingmenu.adapter.NavDrawerListAdapter;

import org.json.JSONException;

/**
 * The start: a drawer (Map, Locations, Notifications, Settings) over the frame that holds the
 * current fragment. The map is shown first.
 */
public class NavActivty extends Activity {

	static final String[] navMenuTitles = { "Map", "Locations", "Notifications", "Settings" };
	/**
	 * Must equal the index of "Notifications" in navMenuTitles, since it is the adapter row that
	 * gets the count.
	 */
	static final int NOTIFICATIONS_ITEM = 2;

	/**
	 * Set in onCreate; the static getters return null before the first activity is created.
	 */
	private static DrawerLayout mDrawerLayout;
	private static ListView mDrawerList;
	private NavDrawerListAdapter adapter;
	DatabaseHandler db;

	public static DrawerLayout getLayout() {
		return mDrawerLayout;
	}

	public static ListView getmDrawerList() {
		return mDrawerList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nav);
		db = new DatabaseHandler(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		adapter = new NavDrawerListAdapter(this, navMenuTitles);
		mDrawerList.setAdapter(adapter);
		update_unread_count();
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});
		// The drawer is also opened by MapFragment's own button: refresh the count whenever it
		// has just become open.
		mDrawerList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			// Holds the drawer state seen at the previous draw, so the count is read once per
			// opening and not on every frame.
			boolean open = false;

			@Override
			public boolean onPreDraw() {
				boolean now = mDrawerLayout.isDrawerOpen(mDrawerList);
				if (now && !open) {
					update_unread_count();
				}
				open = now;
				// Returning true lets the frame be drawn; false would cancel it.
				return true;
			}
		});

		// GCMRegistrar gives an empty string when no registration id is stored.
		if ("".equals(GCMRegistrar.getRegistrationId(this))) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		}

		// On recreation the fragment manager restores the old fragment itself; adding the map
		// again would replace it.
		if (savedInstanceState == null) {
			replaceFragment(map(getIntent().hasExtra("notification_id")));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A tap on a push notification comes back here (CLEAR_TOP | SINGLE_TOP).
		if (intent.hasExtra("notification_id")) {
			// Replaces the activity's intent so later getIntent calls see this notification's
			// extras.
			setIntent(intent);
			replaceFragment(map(true));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				update_unread_count();
				mDrawerLayout.openDrawer(mDrawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the map fragment with the drawer views and adapter; on JSONException it logs and
	 * returns null.
	 */
	private MapFragment map(boolean notification) {
		try {
			return new MapFragment(getApplicationContext(), this, mDrawerLayout, mDrawerList, notification, adapter);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Positions follow navMenuTitles; a position outside 0 to 3 leaves fragment null, so only the
	 * count is refreshed and the drawer closed.
	 */
	private void displayView(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = map(false);
			break;
		case 1:
			fragment = new LocationsFragment();
			break;
		case 2:
			fragment = new NotificationFragments(getApplicationContext(), this, null);
			break;
		case 3:
			fragment = new SettingsFragment(getApplicationContext(), this);
			break;
		default:
			break;
		}
		if (fragment != null) {
			replaceFragment(fragment);
			mDrawerList.setItemChecked(position, true);
		}
		update_unread_count();
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	private void replaceFragment(Fragment fragment) {
		getFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment).commitAllowingStateLoss();
	}

	private void update_unread_count() {
		adapter.setCount(NOTIFICATIONS_ITEM, db.get_unread_count());
	}
}
