package listeners;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a marker's info window: a press and release on the view
 * calls onClickConfirmed with the marker whose window is shown. Either drawable may be null, then
 * the background is left as it is.
 */
public abstract class OnInfoWindowElemTouchListener implements OnTouchListener {

	private final View view;
	private final Drawable bgDrawableNormal;
	private final Drawable bgDrawablePressed;
	private Marker marker;
	private boolean pressed = false;

	public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
		this.view = view;
		this.bgDrawableNormal = bgDrawableNormal;
		this.bgDrawablePressed = bgDrawablePressed;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View vv, MotionEvent event) {
		// The bounds are inclusive and in the view's own coordinates.
		boolean inside = 0 <= event.getX() && event.getX() <= view.getWidth()
				&& 0 <= event.getY() && event.getY() <= view.getHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (inside) {
				startPress();
			}
			break;
		case MotionEvent.ACTION_UP:
			// endPress runs first, so a release outside still resets the press. The click fires
			// only when a press was started and the release lands inside.
			if (endPress() && inside) {
				onClickConfirmed(view, marker);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding out ends the press, and sliding back in does not restart it.
			if (!inside) {
				endPress();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			endPress();
			break;
		default:
			break;
		}
		// false lets the view's own touch handling run as well.
		return false;
	}

	private void startPress() {
		if (!pressed) {
			pressed = true;
			if (bgDrawablePressed != null) {
				view.setBackground(bgDrawablePressed);
			}
			// The window is a picture: draw it again
			if (marker != null) {
				marker.showInfoWindow();
			}
		}
	}

	private boolean endPress() {
		if (pressed) {
			pressed = false;
			if (bgDrawableNormal != null) {
				view.setBackground(bgDrawableNormal);
			}
			if (marker != null) {
				// Showing the window again makes the map redraw it with the new background.
				marker.showInfoWindow();
			}
			return true;
		}
		return false;
	}

	/**
	 * Called after a press and release on the view.
	 */
	protected abstract void onClickConfirmed(View v, Marker marker);
}
