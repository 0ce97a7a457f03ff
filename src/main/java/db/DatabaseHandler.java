/*
 * Stores locations and their notifications in two SQLite tables and maps rows to and from Location
 * and Alert objects. Each method opens the database through the helper, runs its statements or
 * query, and closes it again, so no connection is held between calls. Notifications are tied to a
 * location only by name text. They are saved with commas in the name turned into spaces, and the
 * per-location query and the location delete apply the same replacement. List queries walk the
 * cursor from the last row to the first, so results come back in reverse cursor order.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import classes.Alert;
import classes.Location;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 9;

	// Database Name
	private static final String DATABASE_NAME = "tweelerts";

	// Table names
	private static final String TABLE_NOTIFICATION = "notifications";
	private static final String TABLE_LOCATION = "locations";

	// Table column names
	private static final String KEY_ID = "id";
	private static final String KEY_NOTIFICATION_STRING = "notification_string";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_VISITED = "visited";
	private static final String KEY_DATA = "data";
	private static final String KEY_NOTIFICATION_ID = "notification_id";
	private static final String KEY_LOCATION_NAME = "name";
	private static final String KEY_LOCATION_FLAG = "flag";

	

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {

		// This column order fixes the indexes used by the SELECT * readers below: id 0,
		// notification_string 1, visited 2, data 3, notification_id 4, latitude 5, longitude 6,
		// name 7.
		String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + TABLE_NOTIFICATION
				+ "(" 
				+ KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_NOTIFICATION_STRING + " TEXT,"
				+ KEY_VISITED + " INTEGER,"
				+ KEY_DATA + " TEXT,"
				+ KEY_NOTIFICATION_ID + " TEXT,"
				+ KEY_LATITUDE + " TEXT,"
				+ KEY_LONGITUDE + " TEXT,"
				+ KEY_LOCATION_NAME + " TEXT" 
				+ ")";
		db.execSQL(CREATE_NOTIFICATION_TABLE);

		// This column order gives id 0, name 1, flag 2, latitude 3, longitude 4, which
		// getAllLocations reads by index.
		String CREATE_LOCATION_TABLE = "CREATE TABLE " + TABLE_LOCATION
				+ "(" + KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_LOCATION_NAME + " TEXT," 
				+ KEY_LOCATION_FLAG + " INTEGER,"
				+ KEY_LATITUDE + " TEXT,"
				+ KEY_LONGITUDE + " TEXT" 
				+ ")";
		db.execSQL(CREATE_LOCATION_TABLE);

	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any upgrade discards all stored locations and notifications rather than migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
		onCreate(db);
	}

	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */

	// Adding new location
	public long addLocation(Location location) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_LOCATION_NAME, location.getName()); 
		values.put(KEY_LOCATION_FLAG, location.getFlag()); 
		values.put(KEY_LATITUDE, location.getLatitude()); 
		values.put(KEY_LONGITUDE, location.getLongitude()); 

		// insert to row
		long id = db.insert(TABLE_LOCATION, null, values);
		db.close(); // Closing database connection

		// Returns the new row id, or -1 if the insert failed, as SQLiteDatabase.insert reports.
		return id;
	}

	public Location getLocation(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_LOCATION, new String[] { KEY_ID, KEY_LOCATION_NAME, KEY_LATITUDE,
				KEY_LONGITUDE, KEY_LOCATION_FLAG}, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		// The id must exist, because columns are read right after moveToFirst without checking its
		// result.
		if (cursor != null)
			cursor.moveToFirst();

		boolean flag = false;
		// The projection puts flag at index 4, so it is read there, and only a stored value of 1
		// gives true.
		if (Integer.parseInt(cursor.getString(4)) == 1) {
			flag = true;
		}
		Location location = new Location(cursor.getString(1),
				Double.parseDouble(cursor.getString(2)),
				Double.parseDouble(cursor.getString(3)), flag);
		cursor.close();
		db.close();
		return location;
	}

	public void updateLocation(Location location) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues con = new ContentValues();
		con.put(KEY_LOCATION_NAME, location.getName());
		con.put(KEY_LOCATION_FLAG, location.getFlag());
		con.put(KEY_LATITUDE, location.getLatitude());
		con.put(KEY_LONGITUDE, location.getLongitude());
		// Rows are matched by name rather than by id, so every row with this name is updated and
		// the name acts as the key.
		db.update(TABLE_LOCATION, con, KEY_LOCATION_NAME + "=?",
				new String[] { location.getName() });
		db.close();
	}

	public List<Location> getAllLocations() {
		List<Location> location_list = new ArrayList<Location>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_LOCATION;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// Starting at the last row and stepping back reverses the cursor order. On an empty table
		// moveToLast returns false and the method returns an empty list.
		if (cursor.moveToLast()) {
			do {
				boolean flag = false;
				// The SELECT * order puts flag at 2 and latitude and longitude at 3 and 4, unlike
				// the projection in getLocation.
				if (Integer.parseInt(cursor.getString(2)) == 1) {
					flag = true;
				}
				Location location = new Location(cursor.getString(1),
						Double.parseDouble(cursor.getString(3)),
						Double.parseDouble(cursor.getString(4)), flag);
				location_list.add(location);
			} while (cursor.moveToPrevious());
		}
		cursor.close();
		db.close();
		return location_list;
	}

	public long addNotification(Alert notification) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NOTIFICATION_STRING,
				notification.get_notification_string());
		values.put(KEY_LATITUDE, notification.get_latitude());
		values.put(KEY_LONGITUDE, notification.get_longitude());
		values.put(KEY_VISITED, notification.get_visited());
		values.put(KEY_NOTIFICATION_ID, notification.get_notification_id());
		values.put(KEY_DATA, notification.get_data());
		// get_location_name turns commas into spaces, so the stored name may differ from the
		// Location's own name.
		values.put(KEY_LOCATION_NAME, notification.get_location_name());

		// insert to row
		long id = db.insert(TABLE_NOTIFICATION, null, values);
		db.close(); // Closing database connection

		return id;
	}

	public void deleteLocation(Location location) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Location rows match the exact name. Notification rows match it with commas replaced by
		// spaces, which is the form addNotification saved.
		db.delete(TABLE_LOCATION, KEY_LOCATION_NAME + "=?",
				new String[] { location.getName() });

		db.delete(TABLE_NOTIFICATION, KEY_LOCATION_NAME + "=?",
				new String[] { location.getName().replaceAll(",", " ") });
		db.close();
	}

	// Deleting single notification
	public void delete_notification(Alert notification) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Only the id is used, and the other fields of the Alert are ignored.
		db.delete(TABLE_NOTIFICATION, KEY_ID + "=?",
				new String[] { notification.get_id() + "" });
		db.close();
	}

	// Getting single notification
	public Alert getNotification(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NOTIFICATION, new String[] { KEY_ID,
				KEY_NOTIFICATION_STRING, KEY_LATITUDE, KEY_LONGITUDE,
				KEY_VISITED, KEY_DATA, KEY_NOTIFICATION_ID, KEY_LOCATION_NAME},
				KEY_ID + "=?", new String[] { String.valueOf(id) }, null, null,
				null, null);
		if (cursor != null)
			cursor.moveToFirst();

		// Here the projection lists columns in constructor order, so indexes 0 to 7 map straight
		// onto the arguments.
		Alert notification = new Alert(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1), cursor.getString(2), cursor.getString(3),
				Integer.parseInt(cursor.getString(4)), cursor.getString(5),
				cursor.getString(6), cursor.getString(7));
		cursor.close();
		db.close();
		return notification;
	}

	public void updateNotification(Alert notification) {
		SQLiteDatabase db = this.getWritableDatabase();

		// The location name column is not written, so a notification keeps the location it was
		// stored under.
		ContentValues con = new ContentValues();
		con.put(KEY_NOTIFICATION_STRING,
				notification.get_notification_string());
		con.put(KEY_LATITUDE, notification.get_latitude());
		con.put(KEY_LONGITUDE, notification.get_longitude());
		con.put(KEY_VISITED, notification.get_visited());
		con.put(KEY_DATA, notification.get_data());
		con.put(KEY_NOTIFICATION_ID, notification.get_notification_id());

		// The row is chosen by id, which must come from a row read back, since the constructors
		// without an id leave it at 0.
		db.update(TABLE_NOTIFICATION, con, KEY_ID + "="
				+ notification.get_id(), null);
		db.close();

	}

	public List<Alert> getAllNotifications(Location location) {
		List<Alert> notification_list = new ArrayList<Alert>();
		// Select all notifications of the location
		String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION
				+ " WHERE " + KEY_LOCATION_NAME + "=?";

		SQLiteDatabase db = this.getWritableDatabase();
		// The same comma-to-space replacement as in addNotification is applied, so a name like
		// "Paris, France" finds rows stored as "Paris  France".
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { location.getName().replaceAll(",", " ") });

		// looping through all rows and adding to list
		if (cursor.moveToLast()) {
			do {
				// The SELECT * order differs from the constructor order: latitude and longitude
				// come from 5 and 6, visited from 2, data from 3 and notification_id from 4.
				Alert notification = new Alert(
						Integer.parseInt(cursor.getString(0)),
						cursor.getString(1), cursor.getString(5),
						cursor.getString(6),
						Integer.parseInt(cursor.getString(2)),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(7));

				notification_list.add(notification);
			} while (cursor.moveToPrevious());
		}
		cursor.close();
		db.close();
		return notification_list;
	}

	public List<Alert> getAllNotifications() {
		List<Alert> notification_list = new ArrayList<Alert>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToLast()) {
			do {
				// Uses the same index mapping and reverse order as the per-location query, applied
				// to all rows.
				Alert notification = new Alert(
						Integer.parseInt(cursor.getString(0)),
						cursor.getString(1), cursor.getString(5),
						cursor.getString(6),
						Integer.parseInt(cursor.getString(2)),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(7));

				notification_list.add(notification);
			} while (cursor.moveToPrevious());
		}
		cursor.close();
		db.close(); 
		return notification_list;
	}

	
	public void delete_all_notifications() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause removes every row while keeping the table.
		db.delete(TABLE_NOTIFICATION, null, null);
		db.close();
	}

	public void delete_all_locations() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_LOCATION, null, null);
		db.close();
	}

	public int get_unread_count() {
		// Only rows with visited 0 are counted. Alerts built without a visited argument start at 0
		// and so count as unread.
		String sql = "SELECT  * FROM " + TABLE_NOTIFICATION + " WHERE "
				+ KEY_VISITED + " = '0'";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		// The count comes from the cursor's row count, and moveToFirst does not affect it.
		int count = cursor.getCount();
		cursor.close();
		db.close();

		return count;
	}

}
