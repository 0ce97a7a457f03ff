/*
 * Holds one notification record: its text, latitude and longitude kept as strings, a visited
 * value, extra data, an identifier string and the name of the location it belongs to. The
 * constructors differ only in which fields they fill. Those without a data argument set data to an
 * empty string. Fields that are not passed keep Java defaults, so id and visited start at 0.
 */
package classes;

public class Alert {

	/**
	 * Row id of the stored notification; it stays 0 until it is set or loaded from a database row.
	 */
	int _id;
	String _notification_string;
	String _latitude;
	String _longitude;
	String _data;
	/**
	 * A value of 0 marks the notification as unread for the database handler's unread count.
	 */
	int _visited;
	String _notification_id;
	String _location_name;

	// Empty constructor
	public Alert() {

	}

	// constructor
	public Alert(String notification_string, String latitude, String longitude) {
		this._notification_string = notification_string;
		this._latitude = latitude;
		this._longitude = longitude;
		this._data = "";

	}

	public Alert(int id, String notification_string, String latitude,
			String longitude) {
		this._id = id;
		this._notification_string = notification_string;
		this._latitude = latitude;
		this._longitude = longitude;
		this._data = "";

	}

	public Alert(String notification_string, String latitude, String longitude,
			int visited, String data, String notification_id,
			String location_name) {
		this._notification_string = notification_string;
		this._latitude = latitude;
		this._longitude = longitude;
		this._data = data;
		this._visited = visited;
		this._notification_id = notification_id;
		this._location_name = location_name;

	}

	public Alert(int id, String notification_string, String latitude,
			String longitude, int visited, String data,
			String notification_id, String location_name) {
		this._id = id;
		this._notification_string = notification_string;
		this._latitude = latitude;
		this._longitude = longitude;
		this._data = data;
		this._visited = visited;
		this._notification_id = notification_id;
		this._location_name = location_name;
	}

	public int get_visited() {
		return this._visited;
	}

	public void set_visited(int visited) {
		this._visited = visited;
	}

	public String get_location_name() {
		// Commas become spaces, so "Paris, France" gives "Paris  France". The database handler
		// stores notification location names in this form and looks them up in it.
		return this._location_name.replaceAll(",", " ");
	}

	public int get_id() {

		return this._id;
	}

	public void set_id(int id) {
		this._id = id;
	}

	public String get_notification_string() {

		return this._notification_string;
	}

	public void set_notification_string(String notification_string) {
		this._notification_string = notification_string;
	}

	public String get_latitude() {

		return this._latitude;
	}

	public void set_latitude(String latitude) {
		this._latitude = latitude;
	}

	public String get_longitude() {

		return this._longitude;
	}

	public void set_longitude(String longitude) {
		this._longitude = longitude;
	}

	public String get_data() {

		return this._data;
	}

	public void set_data(String data) {
		this._data = data;
	}

	public String get_notification_id() {

		return this._notification_id;
	}

	public void set_notification_id(String notification_id) {
		this._notification_id = notification_id;
	}

}
