package geo.tweets.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

/**
 * Test helper: the stand-in server that the app is pointed at, and running the app as its host
 * would (main looper, started services) until something holds.
 */
public final class AppRun {
	private static StandInServer server;

	/** Starts the stand-in server once and points the app's three settings at it. */
	public static synchronized StandInServer server() throws Exception {
		// The server starts once per JVM. The properties are set before any activity reads them,
		// and every later test reuses the same server.
		if (server == null) {
			server = StandInServer.start();
			System.setProperty("geo.tweets.server", server.baseUrl());
			System.setProperty("geo.tweets.geocoder", server.baseUrl() + "/geocode/json");
			System.setProperty("twitter4j.restBaseURL", server.baseUrl() + "/1.1/");
		}
		return server;
	}

	/** Starts NavActivty from the launcher intent, or from the given one, and hands on what it started. */
	public static NavActivty start(Intent intent) throws Exception {
		server();
		if (intent == null) {
			// The same intent the launcher sends, so NavActivty starts on its default screen.
			intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("geo.tweets.main");
		}
		NavActivty activity = Robolectric.buildActivity(NavActivty.class, intent).setup().get();
		runServices();
		return activity;
	}

	/** Runs each intent started for GCMIntentService, as the service would receive it. */
	public static void runServices() {
		Intent intent;
		// This loop also runs services started while an earlier intent was being handled, until
		// none are queued.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, and so the background tasks that post to it, until the condition holds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// Wall-clock time, because background tasks run on real threads. There is a 15 s limit,
		// and a 20 ms sleep between polls lets them progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// Checked after idling, so results the tasks posted are applied before the test looks.
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
