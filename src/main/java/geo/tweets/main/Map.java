package geo.tweets.main;

import adaptors.CustomMarkerAdaptor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import custom.MapWrapperLayout;

import java.util.ArrayList;
import java.util.HashMap;

import listeners.OnInfoWindowElemTouchListener;

import twitter4j.Status;

@SuppressLint("InflateParams")
public class Map extends ActionBarActivity {
	
	private ViewGroup infoWindow;
	private TextView infoTitle;
	private TextView infoSnippet;
	private Button infoButton,btn2;
	private OnInfoWindowElemTouchListener infoButtonListener,infoButtonListener2;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_test);
        
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
        GoogleMap map = mapFragment.getMap();

        // MapWrapperLayout initialization
        // 39 - default marker height
        // 20 - offset between the default InfoWindow bottom edge and it's content bottom edge 
        mapWrapperLayout.init(map, getPixelsFromDp(this, 39 + 20));

        // We want to reuse the info window for all the markers, 
        // so let's create only one class member instance
        this.infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.custom_layout, null);
        // Both buttons live in the single shared info window, so their listeners serve whichever
        // marker's window is open.
        this.infoButton = (Button)this.infoWindow.findViewById(R.id.button1);
        this.btn2 = (Button)this.infoWindow.findViewById(R.id.button2);
        ArrayList<OnInfoWindowElemTouchListener> infoButtonListeners = new ArrayList<OnInfoWindowElemTouchListener>();
        
        // Setting custom OnTouchListener which deals with the pressed state
        // so it shows up 
        this.infoButtonListener = new OnInfoWindowElemTouchListener(infoButton,
                getResources().getDrawable(R.drawable.abc_ab_bottom_transparent_dark_holo),
                getResources().getDrawable(R.drawable.abc_ab_solid_light_holo)) 
        {
            @Override
            protected void onClickConfirmed(View v, Marker marker) 
            {
            	Toast.makeText(Map.this.getApplicationContext(), 
    					marker.getTitle() + "'s button clicked!", Toast.LENGTH_SHORT).show();
            }
        };
        // A touch listener drives the button because the map draws the info window as an image,
        // and that image never receives ordinary clicks.
        this.infoButton.setOnTouchListener(infoButtonListener);
     // Setting custom OnTouchListener which deals with the pressed state
        // so it shows up 
        this.infoButtonListener2 = new OnInfoWindowElemTouchListener(btn2,
                getResources().getDrawable(R.drawable.abc_ab_bottom_transparent_dark_holo),
                getResources().getDrawable(R.drawable.abc_ab_solid_light_holo)) 
        {
            @Override
            protected void onClickConfirmed(View v, Marker marker) 
            {
            	Toast.makeText(Map.this.getApplicationContext(), 
    					marker.getTitle() + "'s button clicked!", Toast.LENGTH_SHORT).show();
            }
        };
        
       
        this.btn2.setOnTouchListener(infoButtonListener2);
        // The adapter gets both listeners in this order: button1 first, then button2.
        infoButtonListeners.add(infoButtonListener);
        infoButtonListeners.add(infoButtonListener2);
        // An empty tweet map and no image loader or display options are passed here.
        map.setInfoWindowAdapter(new CustomMarkerAdaptor(this, infoWindow, mapWrapperLayout, infoButtonListeners, new HashMap<String, Status>(), null, null));

        // Let's add a couple of markers
        map.addMarker(new MarkerOptions()
                .title("Prague")
                .snippet("Czech Republic")
                .position(new LatLng(50.08, 14.43)));
        map.addMarker(new MarkerOptions()
                .title("Paris")
                .snippet("France")
                .position(new LatLng(48.86, 2.33)));
        map.addMarker(new MarkerOptions()
                .title("London")
                .snippet("United Kingdom")
                .position(new LatLng(51.51, -0.1)));
    }

    /**
     * Just to avoid random density-related problems, instead of using directly
     * radius in pixels, we use density-independent system and calculate real pixels equivalent.
     * 
     * @param context
     * @param dp - radius in DPs
     * @return
     */
    public static int getPixelsFromDp(Context context, float dp){
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 59 dp at density 1.5 is
        // 88.5, which gives 89 px.
        return (int)((dp * scale) + 0.5f);
    }
}
