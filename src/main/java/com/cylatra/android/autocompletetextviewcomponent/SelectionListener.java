package com.cylatra.android.autocompletetextviewcomponent;

/**
 * 
 * This interface should be implemented by a parent Activity (containing the
 * autocomplete) in order to listen to item selections.
 */

public interface SelectionListener {
	/**
	 * Will be called upon an item selection with the object that was selected.
	 * Objects are passed as shown by DisplayStringInterface.
	 */

	public void onItemSelection(
			ClearableAutoTextView.DisplayStringInterface object);

	/**
	 * Passes a chosen position as plain degrees, not as a selected item.
	 */
	public void onReceiveLocationInformation(double latitude, double longitude);

}
