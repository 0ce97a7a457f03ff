package geo.tweets.main;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
    // give your server registration url here
    private static final String BASE = System.getProperty("geo.tweets.server", "https://203.0.113.10");
    public static final String SERVER_URL = BASE + "/api/users";
    public static final String UPDATE_LOCATION = BASE + "/api/v1/locations";
    public static final String DELETE_LOCATION = BASE + "/api/v1/locations/1";
    public static final String NOTIFICATIONS = BASE + "/api/v1/users/60/notifications";
    public static final String UPDATE_NOTIFICATION_FLAG = BASE + "/api/v1/notification_flag";
    // Google project id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "AndroidHive GCM";

    /**
     * Receivers must register for this exact action string and read the text from EXTRA_MESSAGE.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     * <p>
     * This method is defined in the common helper because it's used both by
     * the UI and the background service.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // The broadcast carries no permission, so any receiver registered for the action gets the
        // message.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
