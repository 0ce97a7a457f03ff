/*
 * Runs the app under Robolectric and checks its start state: the map fragment, the search box and
 * the map view are present and the drawer is closed. It then clicks the nav view to open the
 * drawer and picks each of its four rows in turn. After each pick it checks which fragment fills
 * frame_container and that the drawer has closed again.
 */
package geo.tweets.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.cylatra.android.autocompletetextviewcomponent.ClearableAutoTextView;
import com.google.android.gms.maps.MapView;

import geo.tweets.menu.fragments.LocationsFragment;
import geo.tweets.menu.fragments.MapFragment;
import geo.tweets.menu.fragments.NotificationFragments;
import geo.tweets.menu.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheMapAndTheDrawerOpensEachScreen() throws Exception {
		NavActivty activity = AppRun.start(null);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ListView items = (ListView) activity.findViewById(R.id.list_slidermenu);
		assertTrue(current(activity) instanceof MapFragment);
		assertTrue(activity.findViewById(R.id.auto_text_2) instanceof ClearableAutoTextView);
		assertTrue(activity.findViewById(R.id.map) instanceof MapView);
		assertFalse(drawer.isDrawerOpen(items));

		// The drawer only opens through this click; the assertion before it shows the drawer
		// starts closed.
		activity.findViewById(R.id.nav).performClick();
		assertTrue(drawer.isDrawerOpen(items));
		assertEquals(4, items.getAdapter().getCount());

		Class<?>[] screens = { LocationsFragment.class, NotificationFragments.class, SettingsFragment.class, MapFragment.class };
		// The positions line up by index with the screens array, so position 1 must give
		// LocationsFragment and position 0 MapFragment. Position 0 comes last, so the loop also
		// checks the switch back to the map.
		int[] positions = { 1, 2, 3, 0 };
		for (int i = 0; i < positions.length; i++) {
			// performItemClick needs a row view, so the adapter builds one; the position is passed
			// as both position and id.
			View row = items.getAdapter().getView(positions[i], null, items);
			items.performItemClick(row, positions[i], positions[i]);
			// Draining the main looper lets work that the click posted run before the fragment and
			// drawer are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screens[i], current(activity).getClass());
			assertFalse(drawer.isDrawerOpen(items));
		}
	}

	private static Fragment current(NavActivty activity) {
		// findFragmentById gives null when the container holds no fragment, and the instanceof and
		// getClass checks then fail.
		return activity.getFragmentManager().findFragmentById(R.id.frame_container);
	}
}
