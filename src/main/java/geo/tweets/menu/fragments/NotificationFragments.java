/*
 * Shows the stored notifications, loaded from DatabaseHandler, in a list: all of them when no
 * Location was given, or only those for that location. The options menu either asks to confirm
 * deleting every notification, which clears the database and then empties the adapter, or opens an
 * add-location dialog with an autocomplete field. The autocomplete reports back through the
 * SelectionListener callbacks. onItemSelection has to run first to set the place name, and
 * onReceiveLocationInformation then saves the coordinates to preferences, posts them with
 * UpdateLocation and closes the dialog kept in the alert field.
 */
package geo.tweets.menu.fragments;

import adaptors.NotificationAdaptor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import classes.Alert;
import classes.Location;

import com.cylatra.android.autocompletetextviewcomponent.ClearableAutoTextView;
import com.cylatra.android.autocompletetextviewcomponent.SelectionListener;

import db.DatabaseHandler;

import geo.tweets.main.CommonUtilities;
import geo.tweets.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import threads.UpdateLocation;

public class NotificationFragments extends Fragment implements SelectionListener{

	Activity activity;
	Context context;
	DatabaseHandler db;
	/**
	 * Null when the fragment is built with the no-argument constructor, which makes onCreateView
	 * load every notification instead of one place's; it is also handed to UpdateLocation.
	 */
	Location location;
	ListView list_view;
	ImageView back;
	List<Alert> notifications;
	NotificationAdaptor notification_adaptor;
	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Display string of the last autocomplete pick; it stays null until onItemSelection runs and
	 * is sent as the place name.
	 */
	String name;
	/**
	 * Kept in a field so onReceiveLocationInformation can dismiss the add-location dialog opened
	 * by the menu action.
	 */
	AlertDialog alert;
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.notification_options, menu);
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		ActionBar action = getActivity().getActionBar();
		action.setHomeButtonEnabled(true);
		action.setTitle("Notifications");
		action.setIcon(R.drawable.menu1);
		action.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#089de3")));
		action.show();
		// Without this the framework does not call onCreateOptionsMenu, so the clear and
		// add-location items would not appear.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	/**
	 * Keeps the location filter and opens the database handler and the sample_twitter_pref editor;
	 * onCreateView opens both again from the attached activity.
	 */
	public NotificationFragments(Context context,Activity activity,Location location)
	{
		this.context = context;
		this.activity = activity;
		this.location = location;
		db = new DatabaseHandler(activity);
		mSharedPreferences = context.getSharedPreferences("sample_twitter_pref",
				0);
		editor = mSharedPreferences.edit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    
		boolean flag = true;
	    switch (item.getItemId()) {
        case R.id.remove_all_notifications:
        	clear_all_notifications();
            
        	break;
        case R.id.add_location:
        	alert = new AlertDialog.Builder(activity).setView(location_prompt()).create();
        	alert.show();
        	break;

        	default:
            flag = super.onOptionsItemSelected(item);
        
	    }
		return flag;
	}
	private void clear_all_notifications()
	{
		// The confirmation is shown when the list was never loaded or holds entries; a loaded
		// empty list gets a toast instead.
		if(notifications == null || notifications.size() != 0)
		{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater li = LayoutInflater.from(getActivity());
		View promptsView = li.inflate(R.layout.delete_notification, null);
		alertDialogBuilder.setView(promptsView);
		
		// set dialog message
		alertDialogBuilder
		        .setCancelable(true)
		        .setPositiveButton("Clear",new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog,int id) {
		        	
		        	// Rows are deleted first, then the adapter gets a new empty list so the screen
		        	// matches the database.
		        	db.delete_all_notifications();
		        	notification_adaptor.update_notifications(new ArrayList<Alert>());
		        }
		        })
		        .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog,int id) {
		        dialog.cancel();
		        }
		        });
		// create alert dialog
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
		
		}
		else
		{
			Toast.makeText(getActivity().getApplicationContext(), "Notification list is empty",Toast.LENGTH_SHORT).show();
		}
		
	}
	public NotificationFragments()
	{}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Fields are rebuilt from the attached activity, so the view works even when the
		 // no-argument constructor supplied nothing.
		 activity = getActivity();
		 context = activity.getApplicationContext();
		 db = new DatabaseHandler(activity);
		 mSharedPreferences = context.getSharedPreferences("sample_twitter_pref", 0);
		 editor = mSharedPreferences.edit();
		 View view = inflater.inflate(R.layout.notification_list_view, container, false);
		 
		 list_view = (ListView)view.findViewById(R.id.notification_list);
		 
		 back = (ImageView)view.findViewById(R.id.back);
		 
		 if(location == null)
		 {
			 notifications = db.getAllNotifications();
		 }
		 else
		 {
			 notifications = db.getAllNotifications(location);
		 }
		 
		 
		
		 // An empty result makes the textView2 placeholder visible and leaves the list without an
		 // adapter.
		 if(notifications.size() == 0)
		 {
			 view.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
		 }
		 else
		 {
			 notification_adaptor = new NotificationAdaptor(activity, context, notifications, getFragmentManager().beginTransaction());
			 list_view.setAdapter(notification_adaptor);
		 }
		 
		return view;
	}


	/**
	 * Registering this fragment as the selection listener is what sends the pick and its
	 * coordinates to onItemSelection and onReceiveLocationInformation.
	 */
	public View location_prompt()
	{
		LayoutInflater li = LayoutInflater.from(activity);
		View promptsView = li.inflate(R.layout.location_prompt, null);	
		
		
		ClearableAutoTextView clearable_text_view = (ClearableAutoTextView)promptsView.findViewById(R.id.auto_text_2);
		clearable_text_view.setSelectionListener(this);
		
		clearable_text_view.clearFocus();
	 return promptsView;		
	}
	@Override
	public void onItemSelection(ClearableAutoTextView.DisplayStringInterface selectedItem) {
		name = selectedItem.getDisplayString();
		
	}

	
	@Override
	public void onReceiveLocationInformation(double latitude, double longitude) {
		
		// Each key joins the integer id of the resource constant, a colon and the stored
		// twitter_user_name; the value is the coordinate as decimal text.
		editor.putString(R.string.lat+":"+mSharedPreferences.getString("twitter_user_name", null), latitude+"");
				
				editor.putString(R.string.lon+":"+mSharedPreferences.getString("twitter_user_name", null), longitude+"");
				editor.commit();
				
				// The request uses the name from the earlier selection, an email made of the user
				// name plus "@twitter.com", and home set to "false".
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", name);
				params.put("user_email", mSharedPreferences.getString("twitter_user_name", null)+"@twitter.com");
				params.put("user_token", mSharedPreferences.getString("auth_token", null));
				params.put("latitude", latitude+"");
				params.put("longitude", longitude+"");
				params.put("home", "false");
				
				
				
				// UpdateLocation gets the update endpoint, POST, a success message and this
				// fragment's location; execute starts it with an empty string.
				new UpdateLocation(context,activity,CommonUtilities.UPDATE_LOCATION,params,"POST","Location has been updated successfully ....",true,location,null).execute("");
				
				// This relies on alert having been set by the add_location menu action.
				alert.dismiss();
				
	}
}
