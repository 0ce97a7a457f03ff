/*
 * Supplies Google Maps info-window contents by reusing the one view given at construction for
 * every marker. Each call makes that view clickable, attaches a BtnListener click handler and a
 * touch handler that toasts, shows a toast, gives it a grey background and returns it. Because
 * getInfoWindow returns null, the map keeps its default frame and places this view inside it.
 */
package geo.tweets.main;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class CustomMapAdaptor implements GoogleMap.InfoWindowAdapter,View.OnClickListener{

	private View view;
	private Button btn1;
	
	public CustomMapAdaptor(View v)
	{
		this.view = v;
	}
	@Override
	public View getInfoContents(Marker marker) {
		view.findViewById(R.id.btn1).setClickable(true);
		view.setClickable(true);
		btn1 = (Button)view.findViewById(R.id.btn1);
		Toast.makeText(view.getContext(), "getInfoContent call", Toast.LENGTH_SHORT).show();
		ArrayList<View> list = new ArrayList<View>();
		list.add(view);
		view.addTouchables(list);
		view.setOnClickListener(new BtnListener(view.getContext()));
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Toast.makeText(view.getContext(), "Bitches please i am touched", Toast.LENGTH_SHORT).show();
				// Returning false leaves the touch unconsumed, so the view's own click handling
				// still runs after the toast.
				return false;
			}
		});
		view.setBackgroundResource(R.color.grey);
		return view;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
	@Override
	public void onClick(View v) {
		Toast.makeText(view.getContext(), "Btn1 also clicked", Toast.LENGTH_SHORT).show();
		
	}

}
