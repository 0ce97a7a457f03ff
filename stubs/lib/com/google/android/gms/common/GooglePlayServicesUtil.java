/*
 * Stand-in for Google Play Services' GooglePlayServicesUtil: the stand-in services are always
 * there, so isGooglePlayServicesAvailable answers SUCCESS. Not the real library.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// This is a fixed answer in this stub, unlike the real check of the device.
		return ConnectionResult.SUCCESS;
	}
}
