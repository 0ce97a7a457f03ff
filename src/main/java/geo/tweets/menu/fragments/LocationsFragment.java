/*
 * Shows every saved location in a plain ListView whose rows come from LocationAdaptor. onCreate
 * sets up the action bar; onCreateView reads all locations from the database each time the view is
 * built, so returning to this screen shows the current rows.
 */
package geo.tweets.menu.fragments;

import adaptors.LocationAdaptor;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import db.DatabaseHandler;

import geo.tweets.main.R;

/**
 * The saved locations, one row each (LocationAdaptor).
 */
public class LocationsFragment extends Fragment {

	DatabaseHandler db;
	ListView list_view;
	LocationAdaptor location_adaptor;

	public LocationsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getActionBar returns null when the activity theme has no action bar, so this requires a
		// theme that has one.
		ActionBar action = getActivity().getActionBar();
		action.setHomeButtonEnabled(true);
		action.setTitle("Locations");
		action.setIcon(R.drawable.menu1);
		action.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#089de3")));
		action.show();
		// The action bar is set up before super.onCreate, which does not depend on it.
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		db = new DatabaseHandler(getActivity());
		list_view = new ListView(getActivity());
		// The transaction is begun here but never committed in this class; the adaptor also gets
		// the database handler.
		location_adaptor = new LocationAdaptor(getActivity(), getActivity().getApplicationContext(), db.getAllLocations(), getFragmentManager().beginTransaction(), db);
		list_view.setAdapter(location_adaptor);
		return list_view;
	}
}
