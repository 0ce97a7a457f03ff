/*
 * Stand-in for the Android support library's ActionBarActivity (appcompat-v7, not on Maven
 * Central): a plain FragmentActivity from support-v4 r7; the platform action bar is used as is.
 * Not the real library.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
