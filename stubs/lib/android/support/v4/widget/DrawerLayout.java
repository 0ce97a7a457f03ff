/*
 * Stand-in for the Android support library's DrawerLayout (support-v4, not on Maven Central):
 * a FrameLayout whose first child is the content and whose drawer child (layout_gravity start or
 * left) is hidden while closed and shown over the content at the left while open. No sliding,
 * no scrim. Not the real library.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (isDrawerView(child)) {
			child.setVisibility(View.GONE);
		}
	}

	public void openDrawer(View drawerView) {
		drawerView.setVisibility(View.VISIBLE);
	}

	public void closeDrawer(View drawerView) {
		drawerView.setVisibility(View.GONE);
	}

	/**
	 * Open means VISIBLE in this stub; the real DrawerLayout tracks its own open state instead.
	 */
	public boolean isDrawerOpen(View drawerView) {
		return drawerView.getVisibility() == View.VISIBLE;
	}

	private boolean isDrawerView(View child) {
		if (!(child.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return false;
		}
		int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
		if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
			return false;
		}
		int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
		return (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
	}
}
