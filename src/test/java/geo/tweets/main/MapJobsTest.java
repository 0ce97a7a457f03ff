/*
 * Exercises the map screen through the UI of a running NavActivty: place search with autocomplete,
 * the marker and tweet-list views, retweet, favourite and reply, and the failures shown when the
 * network or the Twitter API is unreachable. Each test gets a fresh activity from AppRun in
 * @Before and reads state back from the server AppRun.server() returns, from SharedPreferences and
 * from the map's child views, which carry each marker as a tag and content description. Background
 * tasks are awaited by polling until their progress dialog closes, and withTwitterStopped points
 * twitter4j at a closed port for one step.
 */
package geo.tweets.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatra.android.autocompletetextviewcomponent.ClearableAutoTextView;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInServer;

/** The map screen's jobs, as a user does them in the app NavActivty starts, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest {
	NavActivty app;
	StandInServer server;

	@Before
	public void start() throws Exception {
		// A fresh activity per test; the server behind it is shared across tests and keeps its
		// state.
		app = AppRun.start(null);
		server = AppRun.server();
	}

	@Test
	public void searchPutsTheTweetsAroundAPlaceOnTheMapInTheChosenOrder() throws Exception {
		// Opens the drawer, picks settings (row 3), chooses "recent", then closes the drawer and
		// returns to the map (row 0).
		app.findViewById(R.id.nav).performClick();
		drawerItem(3);
		app.findViewById(R.id.result_type).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.recent).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(app).clickMenuItem(android.R.id.home);
		drawerItem(0);

		search("alpha square");
		assertEquals("Alpha Square, Springfield", text(app, R.id.location));
		assertEquals(View.VISIBLE, app.findViewById(R.id.list_layout).getVisibility());
		MapView map = (MapView) app.findViewById(R.id.map);
		// The centre is read back through the projection at the view's middle pixel and must be
		// the searched place to within 0.001 degrees.
		LatLng centre = map.getMap().getProjection().fromScreenLocation(new Point(map.getWidth() / 2, map.getHeight() / 2));
		assertEquals(39.8, centre.latitude, 1e-3);
		assertEquals(-89.65, centre.longitude, 1e-3);
		// newest first, as "recent" orders them
		assertEquals("[tweet:5008, tweet:5007, tweet:5006, tweet:5005, tweet:5004]", snippets().toString());

		search("beta park");
		assertEquals("Beta Park, Shelbyville", text(app, R.id.location));
		// A second search replaces the first one's markers with the new place's two tweets.
		assertEquals("[tweet:5003, tweet:5002]", snippets().toString());
	}

	@Test
	public void listButtonSwitchesBetweenMapAndTweetList() throws Exception {
		search("beta park");
		View list = app.findViewById(R.id.list_tweet);
		list.performClick();
		idle();
		assertEquals(View.GONE, app.findViewById(R.id.complete_view).getVisibility());
		assertEquals(View.VISIBLE, app.findViewById(R.id.list_view_layout).getVisibility());
		View row = row(5002);
		JSONObject tweet = status(5002);
		assertEquals("Ann Lee", text(row, R.id.full_name));
		assertEquals("@ann_lee", text(row, R.id.user_name));
		assertEquals("Quiet walk in Beta Park this afternoon", text(row, R.id.tweet_text));
		assertEquals(tweet.getString("retweet_count"), text(row, R.id.retweet_count));
		assertEquals(tweet.getString("favorite_count"), text(row, R.id.favourite_count));
		// Waits until the image loader's memory cache holds the photo and the ImageView shows that
		// same bitmap object.
		final ImageView photo = (ImageView) row.findViewById(R.id.profile_photo);
		final String uri = server.baseUrl() + "/img/ann_lee_bigger.png";
		AppRun.until(() -> {
			List<Bitmap> loaded = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache());
			return !loaded.isEmpty() && loaded.get(0) == ((BitmapDrawable) photo.getDrawable()).getBitmap();
		});

		// Reply from a row, then back while no view holds focus.
		row(5002).findViewById(R.id.reply).performClick();
		assertEquals(View.VISIBLE, app.findViewById(R.id.bottom_layout).getVisibility());
		// Back runs with no focused view, so it must not depend on one.
		shadowOf(app).setCurrentFocus(null);
		app.findViewById(R.id.back).performClick();
		assertEquals(View.GONE, app.findViewById(R.id.bottom_layout).getVisibility());

		// The same button toggles back from the list to the map.
		list.performClick();
		idle();
		assertEquals(View.VISIBLE, app.findViewById(R.id.complete_view).getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.list_view_layout).getVisibility());
	}

	@Test
	public void tappingAMarkerShowsItsTweetInTheInfoWindow() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// GMT fixes the formatted tweet date on any machine; the finally restores the default zone
		// for other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		try {
			search("alpha square");
			JSONObject tweet = status(5005);
			tapMarker(5005);
			View window = window();
			ViewGroup content = content();
			// The info window picture has the same size as the content view it is drawn from.
			assertEquals(content.getWidth(), window.getWidth());
			assertEquals(content.getHeight(), window.getHeight());
			assertEquals("Bob Stone", text(content, R.id.user_name));
			assertEquals("@bobstone", text(content, R.id.user_screen_name));
			assertEquals("The fountain is running again! https://t.co/pH0t0Fnt", text(content, R.id.tweet_text));
			assertEquals("Tue Dec 08 11:40:00 2026", text(content, R.id.tweet_date).trim());
			assertEquals(tweet.getString("retweet_count"), text(content, R.id.retweet_count));
			assertEquals(tweet.getString("favorite_count"), text(content, R.id.favourite_count));
			assertEquals(1, ((ViewGroup) content.findViewById(R.id.images)).getChildCount());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void retweetAndUndoFromTheListAndTheInfoWindow() throws Exception {
		search("alpha square");
		app.findViewById(R.id.list_tweet).performClick();
		// Pass one retweets and pass two undoes: the server count rises by one and then returns,
		// and the icon swaps each time.
		int count = status(5007).getInt("retweet_count");
		for (boolean undo : new boolean[] { false, true }) {
			row(5007).findViewById(R.id.retweet).performClick();
			waitTask();
			assertEquals(count + (undo ? 0 : 1), status(5007).getInt("retweet_count"));
			// The default passed is undo, the opposite of the expected value, so the check fails
			// if the key is missing.
			assertEquals(!undo, prefs().getBoolean("retweet:5007", undo));
			assertEquals(String.valueOf(count + (undo ? 0 : 1)), text(row(5007), R.id.retweet_count));
			assertEquals(undo ? R.drawable.list_retweet : R.drawable.list_retweeted, icon(row(5007), R.id.retweet));
		}

		// Back from the list to the map, where info-window taps are tested.
		app.findViewById(R.id.list_tweet).performClick();
		tapMarker(5006);
		count = status(5006).getInt("retweet_count");
		for (boolean undo : new boolean[] { false, true }) {
			View before = window();
			touch(R.id.imageButton2);
			waitTask();
			assertEquals(count + (undo ? 0 : 1), status(5006).getInt("retweet_count"));
			assertEquals(!undo, prefs().getBoolean("retweet:5006", undo));
			// Each action redraws the info window as a new view.
			assertTrue(before != window());
			assertEquals(String.valueOf(count + (undo ? 0 : 1)), text(content(), R.id.retweet_count));
			assertEquals(undo ? R.drawable.retweet : R.drawable.retweeted, icon(content(), R.id.imageButton2));
		}
		// Twitter unreachable: the failure shows and nothing is stored as retweeted.
		withTwitterStopped(() -> {
			touch(R.id.imageButton2);
			waitTask();
		});
		assertTrue(ShadowToast.getTextOfLatestToast().contains("check your internet connection"));
		assertFalse(prefs().getBoolean("retweet:5006", false));
		assertEquals(R.drawable.retweet, icon(content(), R.id.imageButton2));
	}

	@Test
	public void favouriteAndUndoFromTheListAndTheInfoWindow() throws Exception {
		search("alpha square");
		app.findViewById(R.id.list_tweet).performClick();
		int count = status(5004).getInt("favorite_count");
		for (boolean undo : new boolean[] { false, true }) {
			// Same two passes as the retweet test, for favourites, the favourite:5004 key and the
			// star icons.
			row(5004).findViewById(R.id.favourite).performClick();
			waitTask();
			assertEquals(count + (undo ? 0 : 1), status(5004).getInt("favorite_count"));
			assertEquals(!undo, prefs().getBoolean("favourite:5004", undo));
			assertEquals(String.valueOf(count + (undo ? 0 : 1)), text(row(5004), R.id.favourite_count));
			assertEquals(undo ? R.drawable.list_star : R.drawable.list_gstar, icon(row(5004), R.id.favourite));
		}

		app.findViewById(R.id.list_tweet).performClick();
		tapMarker(5008);
		count = status(5008).getInt("favorite_count");
		for (boolean undo : new boolean[] { false, true }) {
			touch(R.id.imageButton3);
			waitTask();
			assertEquals(count + (undo ? 0 : 1), status(5008).getInt("favorite_count"));
			assertEquals(!undo, prefs().getBoolean("favourite:5008", undo));
			assertEquals(String.valueOf(count + (undo ? 0 : 1)), text(content(), R.id.favourite_count));
			assertEquals(undo ? R.drawable.star : R.drawable.gstar, icon(content(), R.id.imageButton3));
		}
		// Twitter unreachable for one favourite: a failure toast shows and favourite:5008 stays
		// false.
		withTwitterStopped(() -> {
			touch(R.id.imageButton3);
			waitTask();
		});
		assertTrue(ShadowToast.getTextOfLatestToast().contains("check your internet connection"));
		assertFalse(prefs().getBoolean("favourite:5008", false));
	}

	@Test
	public void replyFillsTheReplyBoxAndSendPostsIt() throws Exception {
		search("alpha square");
		tapMarker(5006);
		touch(R.id.imageButton1);
		EditText box = (EditText) app.findViewById(R.id.reply_text);
		assertEquals(View.VISIBLE, app.findViewById(R.id.bottom_layout).getVisibility());
		// The box is prefilled with the tweet's mentions, each followed by a space, and
		// reply_tweet_id holds the tweet being answered.
		assertEquals("@carla_d @ann_lee @devp ", box.getText().toString());
		assertEquals(5006, prefs().getLong("reply_tweet_id", 0));

		app.findViewById(R.id.map).performClick();
		app.findViewById(R.id.list_tweet).performClick();
		row(5004).findViewById(R.id.reply).performClick();
		assertEquals("@ann_lee @bobstone ", box.getText().toString());
		assertEquals(5004, prefs().getLong("reply_tweet_id", 0));
		// Focus first, so the typed text goes into the box the send button reads.
		focus(box);
		box.append("see you there");
		app.findViewById(R.id.reply_buttton).performClick();
		waitTask();
		assertEquals("Tweet posted successfully ...", ShadowToast.getTextOfLatestToast());
		// The newest status posted to the server holds the full text and the id it answers; the
		// box is cleared after sending.
		List<String> posted = server.localStatuses();
		JSONObject reply = new JSONObject(posted.get(posted.size() - 1));
		assertEquals("@ann_lee @bobstone see you there", reply.getString("text"));
		assertEquals(5004, reply.getLong("in_reply_to_status_id"));
		assertEquals("", box.getText().toString());
	}

	@Test
	public void unknownPlaceEmptyPlaceAndStoppedServer() throws Exception {
		final ClearableAutoTextView box = (ClearableAutoTextView) app.findViewById(R.id.auto_text_2);
		focus(box);
		box.setText("atlantis");
		// An unknown place gets an adapter with no items and shows no popup.
		AppRun.until(() -> box.getAdapter() != null);
		assertEquals(0, box.getAdapter().getCount());
		assertFalse(box.isPopupShowing());

		// Searching a place with tweets first shows that a place with none clears the markers and
		// hides the list layout.
		search("alpha square");
		search("gamma harbour");
		assertEquals("Gamma Harbour, Ogdenville", text(app, R.id.location));
		assertEquals(View.GONE, app.findViewById(R.id.list_layout).getVisibility());
		assertTrue(snippets().isEmpty());

		// With Twitter unreachable, the search toasts a failure and puts no markers up.
		withTwitterStopped(() -> search("beta park"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("check your internet connection"));
		assertTrue(snippets().isEmpty());
	}

	@Test
	public void offlineRetweetAndSearchSayNoConnection() throws Exception {
		search("beta park");
		app.findViewById(R.id.list_tweet).performClick();
		// With no active network, the app's online check fails before any request.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		row(5002).findViewById(R.id.retweet).performClick();
		idle();
		// The retweet only toasts: no progress dialog stays open and no retweet key is written.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please Check your internet"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(prefs().contains("retweet:5002"));

		ShadowToast.reset();
		app.findViewById(R.id.list_tweet).performClick();
		// A search while offline also toasts without leaving a dialog open.
		search("alpha square");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please Check your internet"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---------------------------------------------------------------- helpers

	interface Step {
		/**
		 * Like Runnable, but may throw, so a step can call helpers that throw checked exceptions.
		 */
		void run() throws Exception;
	}

	/** Runs the step with twitter4j pointed at a port where nothing listens. */
	static void withTwitterStopped(Step step) throws Exception {
		String twitter = System.getProperty("twitter4j.restBaseURL");
		// Port 0 asks the OS for a free port; closing it at once leaves a port where nothing
		// listens, so requests there are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + closed.getLocalPort() + "/1.1/");
		try {
			step.run();
		} finally {
			// Restored in finally, so later steps and tests reach the server again.
			System.setProperty("twitter4j.restBaseURL", twitter);
		}
	}

	void drawerItem(int position) {
		// Rows used here: 0 is the map, 3 the settings.
		ListView items = (ListView) app.findViewById(R.id.list_slidermenu);
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		idle();
	}

	/** Types the place into the search box and taps the first suggestion, then waits for the tweets. */
	void search(String place) throws Exception {
		final ClearableAutoTextView box = (ClearableAutoTextView) app.findViewById(R.id.auto_text_2);
		focus(box);
		box.setText(place);
		// The wait ends when the geocoder's suggestions pop up; the popup's content view is the
		// suggestion list.
		AppRun.until(() -> box.isPopupShowing());
		ListView list = (ListView) shadowOf(app.getApplication()).getLatestPopupWindow().getContentView();
		idle();
		// Taps the first suggestion, then waits for the tweet search its selection starts.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		waitTask();
	}

	/** Waits until the task that showed the latest progress dialog has finished. */
	static void waitTask() throws Exception {
		// Some task in this test must already have shown a dialog, or getLatestDialog is null and
		// the check throws.
		AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	void focus(View view) {
		view.requestFocus();
		// The shadow focus makes the activity's getCurrentFocus return this view, as the app reads
		// it.
		shadowOf(app).setCurrentFocus(view);
	}

	void tapMarker(long id) {
		ViewGroup map = (ViewGroup) app.findViewById(R.id.map);
		for (int i = 0; i < map.getChildCount(); i++) {
			// Each marker is a child view whose content description is "Twitter:tweet:" plus the
			// tweet id.
			if (("Twitter:tweet:" + id).equals(map.getChildAt(i).getContentDescription())) {
				map.getChildAt(i).performClick();
				idle();
				assertNotNull(window());
				TextView text = (TextView) content().findViewById(R.id.tweet_text);
				// A layout no taller than the view means the tweet text is not clipped.
				assertTrue("the whole text shows", text.getLayout().getHeight() <= text.getHeight());
				return;
			}
		}
		throw new AssertionError("no marker for " + id);
	}

	/** The info window the map shows (a picture), or null. */
	View window() {
		ViewGroup map = (ViewGroup) app.findViewById(R.id.map);
		// When shown, the info window is the map's last child, marked by its "info window" content
		// description.
		View last = map.getChildAt(map.getChildCount() - 1);
		return "info window".equals(last.getContentDescription()) ? last : null;
	}

	/** The view the info window is a picture of. */
	ViewGroup content() {
		Fragment map = app.getFragmentManager().findFragmentById(R.id.frame_container);
		// Read by reflection from the map fragment's private infoWindow field.
		return (ViewGroup) ReflectionHelpers.getField(map, "infoWindow");
	}

	/** Touches the map where the info window draws this button. */
	void touch(int id) {
		idle();
		View button = content().findViewById(id);
		// Starts at the window's corner plus half the button's size, then adds each ancestor's
		// offset up to content. For example, a 40x40 button at (10,20) directly in content, with
		// the window at (100,300), is touched at (130,340).
		int x = window().getLeft() + button.getWidth() / 2;
		int y = window().getTop() + button.getHeight() / 2;
		for (View v = button; v != content(); v = (View) v.getParent()) {
			x += v.getLeft();
			y += v.getTop();
		}
		View wrapper = app.findViewById(R.id.map_relative_layout);
		// The point must fall inside the wrapper, or the touch below would miss the map.
		assertTrue(x > 0 && y > 0 && x < wrapper.getWidth() && y < wrapper.getHeight());
		long t = SystemClock.uptimeMillis();
		// Down then up 50 ms later at the same point, sent to the wrapper that holds the map, as a
		// tap would be.
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static int icon(View root, int id) {
		// Resource id of the drawable the ImageView was given, so icons can be compared by id.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The list row of this tweet, scrolled into view. */
	View row(long id) {
		ListView list = (ListView) app.findViewById(R.id.tweet_list);
		idle();
		for (int i = 0; i < list.getCount(); i++) {
			if (((twitter4j.Status) list.getItemAtPosition(i)).getId() == id) {
				// An off-screen row is scrolled to first; the child index is position minus first
				// visible, so position 7 with 3 first visible is child 4.
				if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
					list.setSelection(i);
					idle();
				}
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row for " + id);
	}

	JSONObject status(long id) throws Exception {
		return new JSONObject(server.status(id));
	}

	android.content.SharedPreferences prefs() {
		return app.getSharedPreferences("sample_twitter_pref", 0);
	}

	List<String> snippets() {
		List<String> list = new ArrayList<String>();
		ViewGroup map = (ViewGroup) app.findViewById(R.id.map);
		for (int i = 0; i < map.getChildCount(); i++) {
			// Marker snippets in the map's child order, which the search test compares against the
			// chosen sort order.
			if (map.getChildAt(i).getTag() instanceof Marker) {
				list.add(((Marker) map.getChildAt(i).getTag()).getSnippet());
			}
		}
		return list;
	}

	static String text(Object root, int id) {
		// root may be a View or the NavActivty; text is read from the TextView found under it.
		View view = root instanceof View ? ((View) root).findViewById(id) : ((NavActivty) root).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
