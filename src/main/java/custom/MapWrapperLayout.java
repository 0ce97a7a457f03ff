package custom;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map and hands touches to the shown info window, which the map only draws as a
 * picture, so that the window's buttons can be pressed.
 */
public class MapWrapperLayout extends RelativeLayout {

	private GoogleMap map;
	// Distance from the marker's anchor to the bottom of the info window
	private int bottomOffsetPixels;
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
			// Screen position of the marker's anchor point.
			Point point = map.getProjection().toScreenLocation(marker.getPosition());
			// Move the event into the info window's own coordinates
			MotionEvent copyEv = MotionEvent.obtain(ev);
			// This assumes the window sits centred above the anchor. With the anchor at (300,
			// 500), a 200x100 window and an offset of 40, a touch at (250, 380) becomes (50, 20).
			copyEv.offsetLocation(-point.x + (infoWindow.getWidth() / 2),
					-point.y + infoWindow.getHeight() + bottomOffsetPixels);
			ret = infoWindow.dispatchTouchEvent(copyEv);
			copyEv.recycle();
		}
		// When the info window consumes the event, the map does not receive it.
		return ret || super.dispatchTouchEvent(ev);
	}
}
