/*
 * Stand-in for Google Play Services' ConnectionResult: only the status codes the app checks.
 * Not the real library.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

	private ConnectionResult() {
	}
}
