/*
 * Stand-in for the Android support library's GridLayout (gridlayout-v7, not on Maven Central):
 * the platform's android.widget.GridLayout under the support library's name.
 * Not the real library.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {

	public GridLayout(Context context) {
		super(context);
	}

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
