/*
 * Stand-in for Google Maps Android API v2's Projection: a simple linear projection around the
 * camera target, s = 256 * 2^zoom / 360 pixels per degree, the target at the map view's centre,
 * north up. Like the real one it is a snapshot of the camera and view size when it was taken.
 * Not the real library.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final LatLng target;
	private final double scale;
	private final int width;
	private final int height;

	Projection(LatLng target, float zoom, int width, int height) {
		this.target = target;
		// Linear in latitude, unlike the real map's Mercator projection.
		this.scale = 256 * Math.pow(2, zoom) / 360;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng location) {
		int x = (int) Math.round(width / 2.0 + (location.longitude - target.longitude) * scale);
		int y = (int) Math.round(height / 2.0 - (location.latitude - target.latitude) * scale);
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point point) {
		double lng = target.longitude + (point.x - width / 2.0) / scale;
		double lat = target.latitude - (point.y - height / 2.0) / scale;
		return new LatLng(lat, lng);
	}
}
