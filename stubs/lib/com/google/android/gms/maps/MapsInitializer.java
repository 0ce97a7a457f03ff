/*
 * Stand-in for Google Maps Android API v2's MapsInitializer: there is nothing to initialize.
 * Not the real library.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	public static int initialize(Context context) {
		// Does nothing; the real one sets up Maps services.
		return ConnectionResult.SUCCESS;
	}
}
