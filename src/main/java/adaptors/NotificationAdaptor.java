/*
 * Shows stored alerts as cards whose heading is cut from the part of the alert text after
 * "around". Unvisited alerts get a highlighted background. A tap opens a MapFragment for the alert
 * on the back stack. A long press asks for confirmation before deleting the alert from the
 * database and reloading the whole list from it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import classes.Alert;

import db.DatabaseHandler;

import geo.tweets.main.R;
import geo.tweets.menu.fragments.MapFragment;

import java.util.List;

public class NotificationAdaptor extends BaseAdapter {
   Activity activity;
   Context context;
   List<Alert> notifications;
   LayoutInflater inflater;
   FragmentTransaction transaction;
   DatabaseHandler db;
   /**
    * The dialog builder and dialog are reassigned on each long press, so they refer only to the
    * latest dialog.
    */
   AlertDialog.Builder alertDialogBuilder;
   AlertDialog alert;

   public NotificationAdaptor(Activity activity, Context context,
                              List<Alert> notifications, FragmentTransaction transaction) {
      this.activity = activity;
      this.context = context;
      this.notifications = notifications;
      this.transaction = transaction;

      // The adaptor opens its own database handler, which the delete action uses to remove an
      // alert and reload the list.
      this.db = new DatabaseHandler(context);
   }

   @Override
   public int getCount() {
      return notifications.size();
   }

   @Override
   public Object getItem(int position) {
      return notifications.get(position);
   }

   /**
    * Swaps the list reference and redraws the rows.
    */
   public void update_notifications(List<Alert> notifications) {
      this.notifications = notifications;
      super.notifyDataSetChanged();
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
      // A recycled card gets its texts, background and listeners reset below.
      if (convertView == null)
         convertView = inflater.inflate(R.layout.notification_layout, null);
      final Alert notification = notifications.get(position);
      TextView notification_string = (TextView) convertView
              .findViewById(R.id.notification_string);

      TextView notification_heading = (TextView) convertView
              .findViewById(R.id.notification_heading);

      LinearLayout notification_card = (LinearLayout) convertView.findViewById(R.id.notification_card);


      notification_string.setText(notification.get_notification_string());

      // The text must contain "around", or index 1 below is out of range. For "x around A, B, C"
      // the remainder " A, B, C" splits into " A", " B" and " C", and the heading becomes " A,  B"
      // with its leading spaces kept. Any text after a second "around" is ignored.
      String[] address_array = notification.get_notification_string().split("around");
      address_array = address_array[1].split(",");

      // Any alert whose visited flag is not 1 gets the highlighted background, and a recycled row
      // of a visited alert loses it.
      if (notification.get_visited() != 1) {
         notification_card.setBackgroundResource(R.drawable.list_item_bg_pressed);
      } else {
         notification_card.setBackgroundResource(0);
      }

      // With no comma the remainder is a single part, and that part alone becomes the heading.
      if (address_array.length >= 2)
         notification_heading.setText(address_array[0] + ", " + address_array[1]);
      else
         notification_heading.setText(address_array[0]);

      convertView.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View arg0) {

            // Each click begins its own transaction, as in LocationAdaptor.
            transaction = activity.getFragmentManager().beginTransaction();
            // The true flag and the alert are handed to the map fragment.
            transaction.replace(R.id.frame_container,
                    new MapFragment(true, notification));
            transaction.addToBackStack(null);
            transaction.commit();
         }
      });


      convertView.setOnLongClickListener(new View.OnLongClickListener() {

         @Override
         public boolean onLongClick(View v) {
            alertDialogBuilder = new AlertDialog.Builder(activity);

            LayoutInflater li = LayoutInflater.from(activity);
            View promptView = li.inflate(R.layout.clear_all_locations, null);

            alertDialogBuilder.setView(promptView);

            alertDialogBuilder
                    .setCancelable(true)
                    .setPositiveButton("Clear",
                            new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                  // After the delete, the list is reloaded from the database
                                  // rather than edited in place, so it matches the stored rows.
                                  db.delete_notification(notification);
                                  update_notifications(db.getAllNotifications());
                               }
                            })

                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                  // Cancel only closes the dialog.
                                  dialog.cancel();
                               }
                            });

            alert = alertDialogBuilder.create();
            alert.show();


            // The long press is consumed, as in LocationAdaptor.
            return true;
         }
      });

      return convertView;
   }

}
