/*
 * Stand-in for Google Maps Android API v2's MapFragment: a Fragment whose view is a stand-in
 * MapView. Only the leftover prototypes use it. Not the real library.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private MapView mapView;

	public MapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(getActivity());
		return mapView;
	}

	public final GoogleMap getMap() {
		return mapView == null ? null : mapView.getMap();
	}
}
