/*
 * Turns typed text into place suggestions fetched from a geocoding service in the background, and
 * reports the chosen place to a SelectionListener. After each edit the clear button is updated; a
 * trimmed query of two or more characters is stored in last_query and sent off in a GeocodeTask.
 * When a task finishes, its answer is used only if its query still equals last_query, so late
 * answers to older text are dropped. The built-in adapter filtering is switched off, so each
 * answer list is shown as returned. A pick clears last_query and passes the Place and then its
 * coordinates to the listener.
 */
package com.cylatra.android.autocompletetextviewcomponent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import utils.URLUtils;

/**
 * A search box that suggests places from the geocoder as the user types. On a pick it tells the
 * SelectionListener the place and its coordinates. The cross at its right end empties it.
 */
public class ClearableAutoTextView extends AutoCompleteTextView {

	/**
	 * What a suggestion shows.
	 */
	public interface DisplayStringInterface {
		public String getDisplayString();
	}

	/**
	 * One place from the geocoder.
	 */
	public static class Place implements DisplayStringInterface {
		/**
		 * Filled from formatted_address and geometry.location in the geocoder's JSON; the address
		 * is also what the drop-down row shows, through toString.
		 */
		String address;
		double lat;
		double lng;

		public Place(String address, double lat, double lng) {
			this.address = address;
			this.lat = lat;
			this.lng = lng;
		}

		@Override
		public String getDisplayString() {
			return address;
		}

		@Override
		public String toString() {
			return address;
		}
	}

	private SelectionListener listener;
	private Drawable imgClearButton;
	// The text of the latest request; answers to older ones are dropped
	private String last_query;

	public ClearableAutoTextView(Context context) {
		super(context);
		init();
	}

	public ClearableAutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setSelectionListener(SelectionListener listener) {
		this.listener = listener;
	}

	private void init() {
		imgClearButton = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// Called once at start so a view inflated with preset text already shows the cross.
		update_clear_button();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				update_clear_button();
				// The text put in by a pick is not searched again
				if (isPerformingCompletion()) {
					return;
				}
				String query = s.toString().trim();
				// For example "a " trims to "a" (length 1): last_query becomes null, so any
				// request still running for longer text is dropped when it returns.
				if (query.length() < 2) {
					last_query = null;
					return;
				}
				last_query = query;
				// The thread pool lets requests run side by side instead of queued one after
				// another; their answers may return in any order, which the last_query check in
				// onPostExecute sorts out.
				new GeocodeTask(query).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cleared first so that an answer still in flight for the typed text is dropped
				// instead of reopening the list after the pick.
				last_query = null;
				// The adapter only ever holds Place objects, set in onPostExecute, so the cast
				// holds.
				Place place = (Place) parent.getItemAtPosition(position);
				if (listener != null) {
					listener.onItemSelection(place);
					listener.onReceiveLocationInformation(place.lat, place.lng);
				}
			}
		});
	}

	private void update_clear_button() {
		Drawable[] drawables = getCompoundDrawables();
		// Index 2 is the right-hand drawable; the compare skips resetting drawables when nothing
		// changed, as on most keystrokes.
		Drawable right = getText().length() > 0 ? imgClearButton : null;
		if (drawables[2] != right) {
			setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], right, drawables[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable clear = getCompoundDrawables()[2];
		// Hit test for the cross: for example width 400, right padding 10 and icon width 48 give a
		// zone of x greater than 342.
		if (clear != null && event.getX() > getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
			}
			// Down and move events in the zone are consumed too, so the touch neither moves the
			// cursor nor opens the keyboard; only the release empties the text.
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Suggestions come from the geocoder, not from filtering the adapter.
	 */
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
	}

	private class GeocodeTask extends AsyncTask<Void, Void, List<Place>> {
		String query;

		GeocodeTask(String query) {
			this.query = query;
		}

		@Override
		protected List<Place> doInBackground(Void... params) {
			List<Place> places = new ArrayList<Place>();
			try {
				// The service address can be overridden by a system property; runs of whitespace
				// in the query are collapsed to one space before it is added as the address
				// parameter.
				String url = URLUtils.addParameter(System.getProperty("geo.tweets.geocoder",
						"https://maps.googleapis.com/maps/api/geocode/json"), "address", query.replaceAll("\\s+", " "));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(new HttpGet(url));
				JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
				// Any other status, such as no results, leaves the list empty, which clears the
				// suggestions once onPostExecute accepts it.
				if ("OK".equals(json.optString("status"))) {
					JSONArray results = json.getJSONArray("results");
					for (int i = 0; i < results.length(); i++) {
						JSONObject result = results.getJSONObject(i);
						JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
						places.add(new Place(result.getString("formatted_address"),
								location.getDouble("lat"), location.getDouble("lng")));
					}
				}
			} catch (Exception e) {
				// Network or JSON errors also yield the list built so far, often empty, instead of
				// failing the task.
				e.printStackTrace();
			}
			return places;
		}

		@Override
		protected void onPostExecute(List<Place> places) {
			// Stale answer: the text has changed since this request, or a pick or short text set
			// last_query to null.
			if (!query.equals(last_query)) {
				return;
			}
			setAdapter(new ArrayAdapter<Place>(getContext(), android.R.layout.simple_dropdown_item_1line, places));
			// showDropDown needs the view attached to a window and focused; with no places or
			// without focus the list is closed instead.
			if (places.size() > 0 && getWindowToken() != null && hasFocus()) {
				showDropDown();
			} else {
				dismissDropDown();
			}
		}
	}
}
