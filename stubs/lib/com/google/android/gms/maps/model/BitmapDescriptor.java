/*
 * Stand-in for Google Maps Android API v2's BitmapDescriptor: here it only remembers the drawable
 * resource id a marker icon comes from. Not the real library.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Not in the real API: the drawable resource id, read by the stand-in GoogleMap. */
	public int getResourceId() {
		return resourceId;
	}
}
