/*
 * Stand-in for Google Maps Android API v2's MapView: a FrameLayout holding one stand-in GoogleMap,
 * which puts its marker views and info window snapshot into it as children. There are no tiles.
 * A click on the view itself (not on a marker or the info window) is a tap on the map, at the
 * last touched point or, for a bare performClick(), at the centre. Not the real library.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private GoogleMap map;
	private Point touchPoint;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		map = new GoogleMap(this);
		setClickable(true);
		// plain land colour, so the map's area shows
		setBackgroundColor(0xffe3ecd3);
	}

	public final GoogleMap getMap() {
		return map;
	}

	/**
	 * These lifecycle calls do nothing in this stub, while the real MapView needs them forwarded.
	 */
	public final void onCreate(Bundle savedInstanceState) {
	}

	public final void onResume() {
	}

	public final void onDestroy() {
	}

	public final void onLowMemory() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
			touchPoint = new Point((int) event.getX(), (int) event.getY());
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		Point point = touchPoint;
		touchPoint = null;
		if (point == null) {
			point = new Point(getWidth() / 2, getHeight() / 2);
		}
		map.onMapTapped(point);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.placeViews();
	}
}
