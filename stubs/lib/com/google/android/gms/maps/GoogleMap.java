/*
 * Stand-in for Google Maps Android API v2's GoogleMap: a plain stand-in of the renderer, with no
 * tiles. Markers are small clickable views inside the MapView (tag: the Marker, content
 * description: title + ":" + snippet), placed with their bottom centre at the point Projection
 * gives. Tapping a marker calls the OnMarkerClickListener and, unless it returns true, centres
 * the camera on it (as the real map does by default) and shows the info window: the adapter's
 * view drawn once to a bitmap (a snapshot, so its buttons are not live), shown above the marker.
 * Tapping the map elsewhere hides it and calls the OnMapClickListener. Not the real library.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	/**
	 * This stub has no setter for this listener and never reports long clicks, while the real
	 * GoogleMap has setOnMapLongClickListener.
	 */
	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final Map<Marker, View> markerViews = new LinkedHashMap<Marker, View>();
	private final Marker.Delegate delegate = new MarkerDelegate();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	/**
	 * The listener is only stored; no code here calls it, while the real map calls it when the
	 * my-location button is tapped.
	 */
	private OnMyLocationButtonClickListener myLocationButtonClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker shownMarker;
	private ImageView windowView;
	private Bitmap windowBitmap;
	private int windowPointer;

	GoogleMap(MapView mapView) {
		this.mapView = mapView;
	}

	public final Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options, delegate);
		Context context = mapView.getContext();
		ImageView view = new ImageView(context);
		FrameLayout.LayoutParams params;
		if (options.getIcon() != null) {
			view.setImageResource(options.getIcon().getResourceId());
			params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			// A marker without an icon is drawn as a plain red box 16 by 24 dp in this stub, where
			// the real map draws its default pin.
			view.setBackgroundColor(Color.RED);
			params = new FrameLayout.LayoutParams(dp(16), dp(24));
		}
		view.setTag(marker);
		view.setContentDescription(options.getTitle() + ":" + options.getSnippet());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMarkerTapped(marker);
			}
		});
		markerViews.put(marker, view);
		mapView.addView(view, params);
		if (windowView != null) {
			windowView.bringToFront();
		}
		return marker;
	}

	public final void clear() {
		if (shownMarker != null) {
			delegate.hideInfoWindow(shownMarker);
		}
		for (View view : markerViews.values()) {
			mapView.removeView(view);
		}
		markerViews.clear();
	}

	public final void moveCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
		mapView.requestLayout();
	}

	public final Projection getProjection() {
		return new Projection(target, zoom, mapView.getWidth(), mapView.getHeight());
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		myLocationButtonClickListener = listener;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	void onMapTapped(Point point) {
		LatLng latLng = getProjection().fromScreenLocation(point);
		if (shownMarker != null) {
			delegate.hideInfoWindow(shownMarker);
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(latLng);
		}
	}

	private void onMarkerTapped(Marker marker) {
		if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
			return;
		}
		// As the real map does by default: the camera centres the marker, then its window shows
		moveCamera(new CameraUpdate(marker.getPosition(), zoom));
		marker.showInfoWindow();
	}

	/** Called by MapView after its own layout: puts the marker views and the window in place. */
	void placeViews() {
		Projection projection = getProjection();
		for (Map.Entry<Marker, View> entry : markerViews.entrySet()) {
			View view = entry.getValue();
			Point anchor = projection.toScreenLocation(entry.getKey().getPosition());
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			view.layout(anchor.x - w / 2, anchor.y - h, anchor.x - w / 2 + w, anchor.y);
		}
		if (windowView != null) {
			View markerView = markerViews.get(shownMarker);
			Point anchor = projection.toScreenLocation(shownMarker.getPosition());
			int w = windowBitmap.getWidth();
			int h = windowBitmap.getHeight();
			int bottom = anchor.y - markerView.getMeasuredHeight() - windowPointer;
			windowView.layout(anchor.x - w / 2, bottom - h, anchor.x - w / 2 + w, bottom);
		}
	}

	private int dp(int dp) {
		return (int) (dp * mapView.getResources().getDisplayMetrics().density + 0.5f);
	}

	private class MarkerDelegate implements Marker.Delegate {

		@Override
		public void showInfoWindow(Marker marker) {
			if (!markerViews.containsKey(marker)) {
				return;
			}
			if (shownMarker != null) {
				hideInfoWindow(shownMarker);
			}
			View content = null;
			boolean frame = true;
			if (infoWindowAdapter != null) {
				content = infoWindowAdapter.getInfoWindow(marker);
				if (content != null) {
					frame = false;
				} else {
					content = infoWindowAdapter.getInfoContents(marker);
				}
			}
			if (content == null) {
				TextView text = new TextView(mapView.getContext());
				text.setText(marker.getTitle() + "\n" + marker.getSnippet());
				text.setTextColor(Color.BLACK);
				content = text;
			}
			int widthSpec = mapView.getWidth() > 0
					? View.MeasureSpec.makeMeasureSpec(mapView.getWidth(), View.MeasureSpec.AT_MOST)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			content.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			if (frame) {
				canvas.drawColor(Color.WHITE);
			}
			content.draw(canvas);
			windowView = new ImageView(mapView.getContext());
			windowView.setImageBitmap(bitmap);
			windowBitmap = bitmap;
			windowView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The window swallows clicks but reports them to nobody. The real map passes info
			// window clicks to an OnInfoWindowClickListener, which this stub does not have.
			windowView.setClickable(true);
			windowView.setContentDescription("info window");
			windowPointer = frame ? dp(20) : 0;
			shownMarker = marker;
			mapView.addView(windowView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		@Override
		public void hideInfoWindow(Marker marker) {
			if (shownMarker != marker) {
				return;
			}
			mapView.removeView(windowView);
			windowView = null;
			windowBitmap = null;
			shownMarker = null;
		}

		@Override
		public boolean isInfoWindowShown(Marker marker) {
			return shownMarker == marker;
		}
	}
}
