/*
 * Stand-in for Google Maps Android API v2's UiSettings: the stand-in map draws no controls, so
 * setting one changes nothing. Not the real library.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
