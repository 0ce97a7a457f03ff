/*
 * Lists saved locations by name. A tap replaces the frame container with a NotificationFragments
 * screen for that location and adds the change to the back stack. A long press opens a confirm
 * dialog whose Clear button starts an UpdateLocation task with method DELETE against
 * CommonUtilities.DELETE_LOCATION. The task is given the location name and an email built from the
 * stored Twitter user name. set_locations swaps in a new list and redraws the rows.
 */
package adaptors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import classes.Location;

import db.DatabaseHandler;

import geo.tweets.main.CommonUtilities;
import geo.tweets.main.R;
import geo.tweets.menu.fragments.NotificationFragments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import threads.UpdateLocation;

public class LocationAdaptor extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    Context context;
    List<Location> locations;
    /**
     * Replaced with a new transaction on every tap, so the one passed to the constructor is only a
     * starting value.
     */
    FragmentTransaction transaction;
    DatabaseHandler db;
    /**
     * A self reference, needed because inside the anonymous listeners this names the listener, not
     * the adaptor.
     */
    LocationAdaptor location_adaptor;

    public LocationAdaptor(Activity activity, Context context,
                           List<Location> locations,
                           FragmentTransaction transaction, DatabaseHandler db) {
        this.activity = activity;
        this.context = context;
        this.locations = locations;
        this.transaction = transaction;
        this.db = db;
        this.location_adaptor = this;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    /**
     * Swaps the list reference rather than copying it, then redraws; an empty list leaves no rows.
     */
    public void set_locations(List<Location> locations) {
        this.locations = locations;
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int location) {
        return locations.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A recycled row gets new text and new listeners below, so it never keeps another
        // location's handlers.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.locations_layout, null);
        // Final so the click and long-click listeners can capture this row's location.
        final Location location = locations.get(position);
        TextView location_title = (TextView) convertView
                .findViewById(R.id.location_title);

        TextView notification_count = (TextView) convertView
                .findViewById(R.id.notification_count);

        location_title.setText(location.getName());

        notification_count.setText("5");


        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Each click begins its own transaction, as a committed one can't be committed again.
                transaction = activity.getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container,
                        new NotificationFragments(context, activity, location));
                transaction.addToBackStack(null);
                transaction.commit();
            }

        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder alertDialogBuilder;
                AlertDialog alert;

                alertDialogBuilder = new AlertDialog.Builder(activity);

                LayoutInflater li = LayoutInflater.from(activity);
                // The dialog body is the same clear_all_locations layout that the notification
                // list uses.
                View promptView = li.inflate(R.layout.clear_all_locations, null);

                alertDialogBuilder.setView(promptView);

                alertDialogBuilder
                        .setCancelable(true)
                        .setPositiveButton("Clear",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("name", location.getName());
                                        params.put("user_email", context.getSharedPreferences("sample_twitter_pref", 0).getString("twitter_user_name", null) + "@twitter.com");


                                        // The task gets the params, the method "DELETE", a message
                                        // and a flag, along with the location and this adaptor.
                                        // This listener itself leaves the list untouched.
                                        new UpdateLocation(context, activity, CommonUtilities.DELETE_LOCATION, params, "DELETE", "Location has been deleted successfully ....", true, location, location_adaptor).execute("");
                                    }
                                }).setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel only closes the dialog.
                                dialog.cancel();
                            }
                        });

                alert = alertDialogBuilder.create();
                alert.show();


                // The long press is consumed, so lifting the finger does not also open the location.
                return true;
            }
        });

        return convertView;
    }
}
