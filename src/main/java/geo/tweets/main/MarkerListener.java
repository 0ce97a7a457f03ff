/*
 * Toasts a greeting on marker taps. Returning false lets the map still do its default of centring
 * on the marker and opening its info window.
 */
package geo.tweets.main;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MarkerListener implements GoogleMap.OnMarkerClickListener{

	Context context;
	MarkerListener(Context context)
	{
		this.context = context;
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		Toast.makeText(this.context, "Hello World", Toast.LENGTH_SHORT).show();
		return false;
	}

}
