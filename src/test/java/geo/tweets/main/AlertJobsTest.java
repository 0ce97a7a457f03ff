/*
 * Drives the app's location-alert features end to end under Robolectric. Each test starts
 * NavActivty through AppRun under its own Twitter user name, acts through drawer rows, menu items,
 * dialogs and touches, and checks toasts, the "sample_twitter_pref" preferences, the local
 * DatabaseHandler tables and the server that AppRun.server() starts. After each UI action the
 * helpers idle the main looper, and where a background task must answer they poll with
 * AppRun.until. Since the server keeps state across tests, each test uses a distinct user, so
 * places and notifications added by one never show in another.
 */
package geo.tweets.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import classes.Alert;

import com.cylatra.android.autocompletetextviewcomponent.ClearableAutoTextView;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.model.Marker;

import db.DatabaseHandler;

import geo.tweets.menu.fragments.MapFragment;
import geo.tweets.menu.fragments.NotificationFragments;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The alert jobs, each as a user does it in the app NavActivty starts. */
@RunWith(RobolectricTestRunner.class)
public class AlertJobsTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The preferences file the app itself reads; twitter_user_name, user_email, regid and the
	 * per-user settings are set or checked through it.
	 */
	static SharedPreferences prefs() {
		return app().getSharedPreferences("sample_twitter_pref", 0);
	}

	/**
	 * A new handler on each call, over the same app database, so reads see what the app wrote.
	 */
	static DatabaseHandler db() {
		return new DatabaseHandler(app());
	}

	/** Starts the app for its own user (the server keeps state across tests). */
	static NavActivty start(String user) throws Exception {
		// commit() writes synchronously, so the user name is in place before the activity is
		// created and signs in with it.
		prefs().edit().putString("twitter_user_name", user).commit();
		return AppRun.start(null);
	}

	static void idle() {
		// Runs the tasks already queued on the main looper, which include results posted back by
		// finished AsyncTasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Fragment screen(NavActivty a) {
		return a.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	static AlertDialog dialog() {
		// The latest dialog must be an AlertDialog, or the cast fails.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void clickOk() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens the drawer with the action bar's home button and taps its row. */
	static void drawer(NavActivty a, int row) {
		// Rows used here: 1 opens the locations list, 2 the notifications and 3 the settings. The
		// row view is built from the adapter so performItemClick gets a real child.
		a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		ListView list = NavActivty.getmDrawerList();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	/** The drawer's Notifications row as it is drawn when the drawer opens. */
	static TextView unreadCounter(NavActivty a) {
		// Opens the drawer so the row is built as it is drawn when open, then presses home again
		// to close it; the counter keeps the text set when the row was made.
		a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		ListView list = NavActivty.getmDrawerList();
		View row = list.getAdapter().getView(2, null, list);
		a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		return (TextView) row.findViewById(R.id.counter);
	}

	/** The rows the list shows. */
	static View row(ListView list, int i) {
		// A ListView has no child views until measured and laid out, so it is sized to 480x800
		// first; i counts from the first visible row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(i);
	}

	/** A finger held on the view past the long-press time, then lifted. */
	static void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Holding 200 ms past the long-press timeout lets the view's long-press callback fire
		// before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	/** Types into the location prompt's search box and waits for the geocoder's answer. */
	static ClearableAutoTextView type(Dialog prompt, String words) throws Exception {
		final ClearableAutoTextView box = (ClearableAutoTextView) prompt.findViewById(R.id.auto_text_2);
		box.requestFocus();
		// Clearing the adapter first makes the wait below end only when the autocomplete sets a
		// new one from the geocoder's answer; an unknown place yields an adapter with no items.
		box.setAdapter(null);
		box.setText(words);
		AppRun.until(() -> box.getAdapter() != null);
		return box;
	}

	/** Notifications -> Add location: the prompt. */
	static Dialog prompt(NavActivty a) {
		// Drawer row 2 opens the notifications screen, whose menu holds the add-location item.
		drawer(a, 2);
		shadowOf(a).clickMenuItem(R.id.add_location);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the first suggestion and waits for the backend's answer. */
	static void pick(ClearableAutoTextView box) throws Exception {
		// Toasts are reset first, so the wait ends on this pick's toast and not an older one.
		ShadowToast.reset();
		box.setListSelection(0);
		box.performCompletion();
		AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	static void addPlace(NavActivty a, String words) throws Exception {
		pick(type(prompt(a), words));
	}

	/** The backend's notifications list for the app's user. */
	static JSONObject backendAlerts() throws Exception {
		// The user is chosen by the email stored at sign-in, so start() must have run:
		// URLEncoder.encode throws on a null value.
		String url = AppRun.server().baseUrl() + "/api/v1/users/60/notifications?user_email="
				+ URLEncoder.encode(prefs().getString("user_email", null), "UTF-8");
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The "\\A" delimiter makes the whole stream one token, so next() returns the full
			// body.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** Hands a GCM message to GCMIntentService as GCM would. */
	static void push(JSONObject alert) {
		// The alert's JSON rides in the "data" extra; handleIntent runs the service's work
		// synchronously on this thread.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", alert.toString());
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	static List<android.app.Notification> shown() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static String heading(View row) {
		// Runs of whitespace collapse to one space, so line breaks in the heading don't affect the
		// compare.
		return ((TextView) row.findViewById(R.id.notification_heading)).getText().toString().replaceAll("\\s+", " ").trim();
	}

	static int markers(NavActivty a) {
		// Markers appear as child views of the map tagged with their Marker; counting those tags
		// gives the marker count.
		ViewGroup map = (ViewGroup) a.findViewById(R.id.map);
		int n = 0;
		for (int i = 0; i < map.getChildCount(); i++) {
			n += map.getChildAt(i).getTag() instanceof Marker ? 1 : 0;
		}
		return n;
	}

	@Test
	public void pushRegistrationAtFirstStart() throws Exception {
		// First start for a new user registers for push: the saved regid equals GCMRegistrar's, an
		// auth token is stored, and the email is the user name at twitter.com.
		NavActivty a = start("joiner");
		String regid = prefs().getString("regid", null);
		assertNotNull(regid);
		assertEquals(GCMRegistrar.getRegistrationId(a), regid);
		assertFalse(prefs().getString("auth_token", "").isEmpty());
		assertEquals("joiner@twitter.com", prefs().getString("user_email", null));
		// A later start keeps that registration.
		Robolectric.buildActivity(NavActivty.class).setup();
		// A second activity after registration starts no service, so no new registration intent is
		// queued.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void addLocationAlert() throws Exception {
		NavActivty a = start("adder");
		// An unknown place gives an empty suggestion list and leaves the prompt open; a known one
		// saves and closes it.
		Dialog prompt = prompt(a);
		// A place the geocoder doesn't know: no suggestion, nothing saved.
		assertEquals(0, type(prompt, "Nowhere Xyz").getAdapter().getCount());
		assertTrue(prompt.isShowing());
		pick(type(prompt, "Beta Park"));
		assertEquals("Location has been updated successfully ....", ShadowToast.getTextOfLatestToast());
		assertFalse(prompt.isShowing());
		// Coordinates are stored per user, keyed by the resource id number, a colon and the user
		// name.
		assertEquals("39.4", prefs().getString(R.string.lat + ":adder", null));
		assertEquals("-88.8", prefs().getString(R.string.lon + ":adder", null));
		// The place is saved both on the server for the user's email and in the local locations
		// table.
		assertTrue(AppRun.server().places("adder@twitter.com").contains("Beta Park, Shelbyville"));
		assertEquals("Beta Park, Shelbyville", db().getAllLocations().get(0).getName());
	}

	@Test
	public void locationsScreen() throws Exception {
		NavActivty a = start("lister");
		addPlace(a, "Alpha Station");
		addPlace(a, "Gamma Harbour");
		// Three notifications, one of them for Beta Park, which has no saved location for this
		// user.
		db().addNotification(new Alert("1 new tweets around Alpha Station, Springfield", "39.83", "-89.6", 0, "", "1", "Alpha Station, Springfield"));
		db().addNotification(new Alert("1 new tweets around Gamma Harbour, Ogdenville", "41.2", "-87.9", 0, "", "1", "Gamma Harbour, Ogdenville"));
		db().addNotification(new Alert("3 new tweets around Beta Park, Shelbyville", "39.4", "-88.8", 0, "", "1", "Beta Park, Shelbyville"));
		drawer(a, 1);
		ListView list = (ListView) screen(a).getView();
		assertEquals(2, list.getAdapter().getCount());
		// Long press on Gamma Harbour (newest first), then Clear.
		ShadowToast.reset();
		// Row 0 is Gamma Harbour, the place added last, since the list shows newest first.
		longPress(row(list, 0));
		assertTrue(dialog().isShowing());
		// The long press keeps the same screen and opens the confirm dialog.
		assertEquals(list, screen(a).getView());
		clickOk();
		AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Location has been deleted successfully ....", ShadowToast.getTextOfLatestToast());
		assertFalse(AppRun.server().places("lister@twitter.com").contains("Gamma Harbour, Ogdenville"));
		// After the delete one location is left, and the stored notifications fall from three to
		// two.
		assertEquals(1, db().getAllLocations().size());
		assertEquals(2, db().getAllNotifications().size());
		assertEquals(1, list.getAdapter().getCount());
		// Tapping the one left (twice, quickly) opens its notifications only.
		row(list, 0).performClick();
		row(list, 0).performClick();
		idle();
		assertTrue(screen(a) instanceof NotificationFragments);
		ListView alerts = (ListView) a.findViewById(R.id.notification_list);
		assertEquals(1, alerts.getAdapter().getCount());
		assertTrue(((Alert) alerts.getAdapter().getItem(0)).get_notification_string().contains("Alpha Station"));
	}

	@Test
	public void pushAlertArrives() throws Exception {
		NavActivty a = start("pusher");
		// Adding the place makes the server list a notification for this user; its first entry is
		// pushed as GCM would.
		addPlace(a, "Alpha Square");
		JSONObject alert = backendAlerts().getJSONArray("notifications").getJSONObject(0);
		push(alert);
		List<Alert> stored = db().getAllNotifications();
		assertEquals(1, stored.size());
		assertEquals(alert.getString("text"), stored.get(0).get_notification_string());
		// Only read here, so the next push can be checked as adding exactly one to it.
		int count = prefs().getInt("notification_count", -1);
		assertTrue(count >= 0);
		assertEquals(1, shown().size());
		android.app.Notification n = shown().get(0);
		assertEquals(alert.getString("text"), n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens NavActivty with the stored alert's id, as a string, in
		// notification_id.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NavActivty.class.getName(), open.getComponent().getClassName());
		assertEquals(stored.get(0).get_id() + "", open.getStringExtra("notification_id"));
		// Pushing the same alert again adds one to notification_count.
		push(alert);
		assertEquals(count + 1, prefs().getInt("notification_count", -1));
		// With the Settings switch off, nothing is stored or shown.
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		prefs().edit().putBoolean("notification_flag", false).commit();
		push(alert);
		assertEquals(2, db().getAllNotifications().size());
		assertEquals(0, shown().size());
		// Signed out: the app unregisters.
		prefs().edit().putBoolean("notification_flag", true).putBoolean("is_twitter_loggedin", false).commit();
		push(alert);
		assertNull(prefs().getString("regid", null));
		assertEquals(2, db().getAllNotifications().size());
	}

	@Test
	public void openFromNotification() throws Exception {
		NavActivty first = start("opener");
		addPlace(first, "Alpha Square");
		JSONObject backend = backendAlerts();
		push(backend.getJSONArray("notifications").getJSONObject(0));
		// The activity is started from the notification's saved intent, as a tap on it would.
		final NavActivty a = AppRun.start(shadowOf(shown().get(0).contentIntent).getSavedIntent());
		assertTrue(screen(a) instanceof MapFragment);
		final int tweets = backend.getJSONArray("tweets").length();
		assertTrue(tweets > 0);
		// The map shows one marker per tweet the server lists.
		AppRun.until(() -> markers(a) == tweets);
	}

	@Test
	public void notificationsScreen() throws Exception {
		NavActivty a = start("reader");
		drawer(a, 2);
		// Nothing stored: the empty message, and remove-all says so.
		assertEquals(View.VISIBLE, a.findViewById(R.id.textView2).getVisibility());
		shadowOf(a).clickMenuItem(R.id.remove_all_notifications);
		assertEquals("Notification list is empty", ShadowToast.getTextOfLatestToast());
		addPlace(a, "Beta Park");
		JSONObject beta = backendAlerts().getJSONArray("notifications").getJSONObject(0);
		final int tweets = beta.getInt("count");
		// The first alert is unread (visited 0) and the second read (visited 1), so the unread
		// counter should read 1.
		db().addNotification(new Alert(beta.getString("text"), "39.4", "-88.8", 0, "", beta.getString("notification_id"), beta.getString("name")));
		db().addNotification(new Alert("2 new tweets around Gamma Harbour, Ogdenville", "41.2", "-87.9", 1, "", "0", "Gamma Harbour, Ogdenville"));
		assertEquals("1", unreadCounter(a).getText().toString());
		drawer(a, 2);
		ListView list = (ListView) a.findViewById(R.id.notification_list);
		assertEquals(View.GONE, a.findViewById(R.id.textView2).getVisibility());
		// Gamma Harbour, added last, is row 0; the unread Beta Park card carries the pressed
		// background and the read one has none.
		View gamma = row(list, 0), betaRow = row(list, 1);
		assertEquals("Gamma Harbour, Ogdenville", heading(gamma));
		assertEquals("Beta Park, Shelbyville", heading(betaRow));
		assertNull(gamma.findViewById(R.id.notification_card).getBackground());
		assertEquals(R.drawable.list_item_bg_pressed, shadowOf(betaRow.findViewById(R.id.notification_card).getBackground()).getCreatedFromResId());
		// Long press, then Clear, deletes one.
		longPress(gamma);
		assertTrue(screen(a) instanceof NotificationFragments);
		clickOk();
		assertEquals(1, db().getAllNotifications().size());
		assertEquals(1, list.getAdapter().getCount());
		// Tapping the other (twice, quickly) shows its tweets on the map and marks it read.
		row(list, 0).performClick();
		row(list, 0).performClick();
		idle();
		assertTrue(screen(a) instanceof MapFragment);
		AppRun.until(() -> markers(a) == tweets);
		assertEquals(1, db().getAllNotifications().get(0).get_visited());
		assertEquals(View.GONE, unreadCounter(a).getVisibility());
		// Remove all asks, then clears all.
		drawer(a, 2);
		// Remove-all asks first; OK empties both the table and the shown list.
		shadowOf(a).clickMenuItem(R.id.remove_all_notifications);
		clickOk();
		assertEquals(0, db().getAllNotifications().size());
		assertEquals(0, ((ListView) a.findViewById(R.id.notification_list)).getAdapter().getCount());
	}

	@Test
	public void notificationsAndSettingsAfterARotation() throws Exception {
		// Built without AppRun.start so the ActivityController is kept for recreate(); server()
		// runs first so the app is pointed at the server before creation.
		prefs().edit().putString("twitter_user_name", "turner").commit();
		AppRun.server();
		ActivityController<NavActivty> c = Robolectric.buildActivity(NavActivty.class).setup();
		// Handles the push registration intents the first start queued.
		AppRun.runServices();
		db().addNotification(new Alert("3 new tweets around Beta Park, Shelbyville", "39.4", "-88.8", 0, "", "1", "Beta Park, Shelbyville"));
		drawer(c.get(), 2);
		// After recreate the notifications screen and its list come back as they were.
		NavActivty a = c.recreate().get();
		assertTrue(screen(a) instanceof NotificationFragments);
		assertEquals(1, ((ListView) a.findViewById(R.id.notification_list)).getAdapter().getCount());
		// Adding a place still works from the recreated activity's menu.
		shadowOf(a).clickMenuItem(R.id.add_location);
		idle();
		pick(type(ShadowDialog.getLatestDialog(), "Alpha Square"));
		assertEquals("Location has been updated successfully ....", ShadowToast.getTextOfLatestToast());
		assertEquals("Alpha Square, Springfield", db().getAllLocations().get(0).getName());

		// Settings survive a recreate too: the toggle still sends its request and toasts.
		drawer(a, 3);
		a = c.recreate().get();
		ShadowToast.reset();
		((Switch) screen(a).getView().findViewById(R.id.notification_toggle)).performClick();
		AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Notification disabled ..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settings() throws Exception {
		NavActivty a = start("quiet");
		addPlace(a, "Alpha Square");
		// The new place gives this user at least one server notification, so turning alerts off
		// must empty it.
		assertTrue(backendAlerts().getJSONArray("notifications").length() > 0);
		drawer(a, 3);
		Switch toggle = (Switch) screen(a).getView().findViewById(R.id.notification_toggle);
		assertTrue(toggle.isChecked());
		ShadowToast.reset();
		// Switching off stores notification_flag false and leaves the server with no notifications
		// for the user.
		toggle.performClick();
		AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Notification disabled ..", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("notification_flag", true));
		assertEquals(0, backendAlerts().getJSONArray("notifications").length());
		// Result type: pick popular; the dialog shows it next time.
		View resultType = screen(a).getView().findViewById(R.id.result_type);
		resultType.performClick();
		((RadioButton) dialog().findViewById(R.id.popular)).performClick();
		clickOk();
		assertEquals("popular", prefs().getString(R.string.tweet_type + ":quiet", null));
		resultType.performClick();
		assertTrue(((RadioButton) dialog().findViewById(R.id.popular)).isChecked());
	}
}
