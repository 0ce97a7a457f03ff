/*
 * Stand-in for Google Maps Android API v2's Marker: a marker placed by the stand-in GoogleMap.
 * Its info window calls go to the map through a delegate, as the real Marker's do.
 * Not the real library.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	/** Not in the real API (there it is an internal delegate): what the map does for a marker. */
	public interface Delegate {
		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);
	}

	private final MarkerOptions options;
	private final Delegate delegate;

	public Marker(MarkerOptions options, Delegate delegate) {
		this.options = options;
		this.delegate = delegate;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public void showInfoWindow() {
		delegate.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		delegate.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return delegate.isInfoWindowShown(this);
	}
}
