package classes;

/**
 * Row model for the locations table: a saved place with its coordinates and the home flag.
 */
public class Location {

	String _name;
	double _latitude;
	double _longitude;
	/**
	 * The home flag. This class stores it as passed in, and getFlag returns it unchanged.
	 */
	boolean _flag;

	// constructor
	public Location(String name, double latitude, double longitude,
			boolean flag) {
		this._name = name;
		this._latitude = latitude;
		this._longitude = longitude;
		this._flag = flag;
	}

	public String getName() {
		return this._name;
	}

	public double getLatitude() {
		return this._latitude;
	}

	public double getLongitude() {
		return this._longitude;
	}

	public boolean getFlag() {
		return this._flag;
	}

}
