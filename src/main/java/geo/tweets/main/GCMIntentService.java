/*
 * Handles GCM callbacks for the app. Registration and unregistration each show a message in the UI
 * through CommonUtilities.displayMessage and pass the id to ServerUtilities. Each incoming message
 * is gated by the sample_twitter_pref preferences. A message that passes is parsed as JSON, saved
 * as an Alert through a lazily created DatabaseHandler, counted in preferences, broadcast to the
 * UI and shown as a system notification that opens NavActivty. The preference object and its
 * editor are static and are reassigned on each message.
 */
package geo.tweets.main;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import classes.Alert;

import com.google.android.gcm.GCMBaseIntentService;

import db.DatabaseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService responsible for handling GCM messages.
 */
@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";
	static String PREF_NAME = "sample_twitter_pref";
	static SharedPreferences.Editor editor;
	static SharedPreferences mSharedPreferences;
	DatabaseHandler db;

    public GCMIntentService() {
        super(CommonUtilities.SENDER_ID);
    }

    /**
     * Method called on device registered
    **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        CommonUtilities.displayMessage(context, "Your device registred with GCM");
        ServerUtilities.register(context,registrationId);
        // Created here or in onMessage, whichever runs first, and then kept for later callbacks on
        // this service instance.
        if(this.db==null)
        {
        	this.db = new DatabaseHandler(this);
        }
    }

    /**
     * Method called on device un registred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
        ServerUtilities.unregister(context, registrationId);
    }

    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
        // Preferences are reopened on every message, so values changed elsewhere in the app are
        // seen; MyTest opens the same file.
        mSharedPreferences = getApplicationContext().getSharedPreferences(PREF_NAME, 0);
        GCMIntentService.editor = mSharedPreferences.edit();
        
        // A stored false for is_twitter_loggedin unregisters the device with the saved regid and
        // drops the message. A missing key falls through to the next check.
        if(mSharedPreferences.contains("is_twitter_loggedin") && mSharedPreferences.getBoolean("is_twitter_loggedin", false)==false) {
            ServerUtilities.unregister(context,mSharedPreferences.getString("regid",null));
        }
        else if(!mSharedPreferences.contains("notification_flag") || mSharedPreferences.getBoolean("notification_flag",false)) {
            // Reached only when notification_flag is absent or true, so notifications stay on
            // until the flag is stored as false.
            if(this.db==null)
            {
            	this.db = new DatabaseHandler(this);
            }
            String message = intent.getExtras().getString("data");
            long notification_id = -1;
            try {
            	JSONObject jsonReader = new JSONObject(message);
            	// Requires a count field: getString throws JSONException when it is missing, and
            	// the catch below then drops the message.
            	jsonReader.getString("count");
            	// location must be comma-separated text; e.g. "12.5,77.6" splits into "12.5" and
            	// "77.6". With no comma, index 1 throws ArrayIndexOutOfBoundsException, which this
            	// catch does not cover.
            	notification_id =  this.db.addNotification(new Alert(jsonReader.getString("text"), jsonReader.getString("location").split(",")[0],jsonReader.getString("location").split(",")[1],0,"",jsonReader.getString("notification_id"),jsonReader.getString("name")));
			} catch (JSONException e1) {
				e1.printStackTrace();
				// A malformed payload skips the counter, the broadcast and the notification.
				return;
			}
            // The counter starts at 1 when it is absent and otherwise grows by one; e.g. a stored
            // 4 becomes 5.
            if(!mSharedPreferences.contains("notification_count")) {
                GCMIntentService.editor.putInt("notification_count",1);
            }
            else {
                GCMIntentService.editor.putInt("notification_count",mSharedPreferences.getInt("notification_count",0)+1);
            }
            // commit writes synchronously, so the count is saved before the broadcast and the
            // notification.
            GCMIntentService.editor.commit();
          CommonUtilities.displayMessage(context, message);
          // notifies user
          try {
			// The database id is sent as text and becomes the notification_id extra of the intent
			// that opens NavActivty.
			generateNotification(context, message,notification_id+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        }
    }

    /**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) {

    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) {
        CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,errorId));
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     * @throws JSONException 
     */
    @SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message,String notification_id) throws JSONException {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        JSONObject jsonReader = new JSONObject(message);
        String expandedText =jsonReader.getString("text");
        Notification notification = new Notification(
                icon, expandedText,when);
        Intent notificationIntent = new Intent(context, NavActivty.class);
        notificationIntent.putExtra("notification_text",jsonReader.getString("text"));
        notificationIntent.putExtra("notification_id",notification_id);
        
		Notification.Builder builder = new Notification.Builder(context);
		builder.setStyle(new Notification.BigTextStyle(builder).bigText( expandedText ).setBigContentTitle("Tweelerts").setSummaryText("")).setContentTitle("Tweelerts").setContentText(expandedText).setSmallIcon(R.drawable.ic_launcher);
		notification = builder.getNotification();
       
        String title = context.getString(R.string.app_name);
        // A notification is posted only when the text is non-empty.
        if(!"".equalsIgnoreCase(expandedText)) {
	        // set intent so it does not start a new activity
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	                Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a
	        // tap opens NavActivty with the newest text and id.
	        PendingIntent intent =
	                PendingIntent.getActivity(context, 0, notificationIntent,
	                        PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_CANCEL_CURRENT);
	        notification.setLatestEventInfo(context, title, jsonReader.getString("text"), intent);
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        // Play default notification sound
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        // Vibrate if vibrate is enabled
	        notification.defaults |= Notification.DEFAULT_VIBRATE;
	        // The fixed id 0 makes each new notification replace the previous one instead of
	        // stacking.
	        notificationManager.notify(0, notification);
        }
    }
}
