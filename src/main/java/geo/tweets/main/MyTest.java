/*
 * Shows a Google map of tweets with a reply bar. Typing an address and pressing Enter hands a
 * '+'-joined query to LatLong, together with the map and the twitter_feed map. Markers get a
 * custom info window from CustomMarkerAdaptor, built on one reused view with two buttons whose
 * OnInfoWindowElemTouchListener callbacks receive the marker. The second button opens the reply
 * bar and prefills @handles from the Status stored in twitter_feed under the marker's snippet. The
 * reply button posts the reply box's text through PostTweet. onCreate configures the ImageLoader
 * singleton before handing it to the adapter.
 */
package geo.tweets.main;

import adaptors.CustomMarkerAdaptor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import custom.MapWrapperLayout;

import java.util.ArrayList;
import java.util.HashMap;

import listeners.MarkerClick;
import listeners.OnInfoWindowElemTouchListener;

import threads.LatLong;
import threads.PostTweet;

import twitter4j.Status;
import twitter4j.User;
import twitter4j.UserMentionEntity;

@SuppressLint({ "NewApi", "CommitPrefEdits" })
public class MyTest extends FragmentActivity implements GoogleMap.OnMapLongClickListener,View.OnKeyListener{
	
	private GoogleMap map;
	private ViewGroup infoWindow;
	private Button infoButton,btn2;
	private static SharedPreferences mSharedPreferences;
	private OnInfoWindowElemTouchListener infoButtonListener,infoButtonListener2;
	// One map instance is shared with LatLong and CustomMarkerAdaptor and is read by the reply
	// callback, keyed by marker snippet.
	private HashMap<String,Status> twitter_feed = new HashMap<String,Status>();
	private LinearLayout bottom_layout;
	
	private Button reply_button;
	private EditText tweet_reply;
	// Lets anonymous listeners and helpers get this Activity rather than the application context.
	private Activity activity_context;
	private EditText input_string;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_test);
        activity_context = this;
        bottom_layout = (LinearLayout)findViewById(R.id.bottom_layout);
        tweet_reply = (EditText)findViewById(R.id.reply_text);
        reply_button = (Button)findViewById(R.id.button1);
        reply_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View para) {
				// Each tap starts a new PostTweet with the reply box's current text.
				new PostTweet(getApplicationContext(),activity_context).execute(tweet_reply.getText().toString());
			}
		});
        mSharedPreferences = getSharedPreferences("sample_twitter_pref", 0);
        input_string = (EditText)findViewById(R.id.auto_text_2);
        
        input_string.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Focusing the address box hides the reply bar; losing focus leaves it as it is.
				if(hasFocus)
				{
					bottom_layout.setVisibility(View.GONE);
				}
			}
		});
        input_string.setOnKeyListener(this);
        // The reply bar starts hidden and is shown by the second info-window button.
        bottom_layout.setVisibility(View.GONE);
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
        map = mapFragment.getMap();

        // MapWrapperLayout initialization
        // 39 - default marker height
        // 20 - offset between the default InfoWindow bottom edge and it's content bottom edge 
        mapWrapperLayout.init(map, getPixelsFromDp(MyTest.this, 39 + 20));

        // We want to reuse the info window for all the markers, 
        // so let's create only one class member instance
        this.infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.custom_layout, null);
        
        // Marker taps go to MarkerClick, which is given the reply bar and the reply box.
        map.setOnMarkerClickListener(new MarkerClick(activity_context,bottom_layout,tweet_reply));
        // Both buttons live in the single reused info-window view, so their listeners serve every
        // marker's window.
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
            	Toast.makeText(MyTest.this.getApplicationContext(), 
    					marker.getTitle() + "'s button clicked!", Toast.LENGTH_SHORT).show();
            }
        };
        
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
            	// Shows the reply bar, focuses the reply box and asks for the soft keyboard.
            	bottom_layout.setVisibility(View.VISIBLE);
				 tweet_reply.requestFocus();
				 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			     imm.showSoftInput(tweet_reply, InputMethodManager.SHOW_IMPLICIT);
			    // Needs a Status in twitter_feed under this marker's snippet; without one, tweet
			    // is null.
			    Status tweet = twitter_feed.get(marker.getSnippet());
			    User user = tweet.getUser();
			    UserMentionEntity[] user_mention = tweet.getUserMentionEntities();
				
				String mentions = "";
				
				// Adds "@name " for each mentioned user; e.g. mentions x and y give "@x @y ".
				for(int i=0;i<user_mention.length;i++)
				{
					mentions+="@"+user_mention[i].getScreenName()+" ";
				}
				// Clearing and then appending leaves the cursor at the end; e.g. author z with
				// those mentions gives "@z @x @y ".
				tweet_reply.setText("");
				tweet_reply.append("@"+user.getScreenName()+" "+mentions);
            }
        };
        
        this.btn2.setOnTouchListener(infoButtonListener2);
        infoButtonListeners.add(infoButtonListener);
        infoButtonListeners.add(infoButtonListener2);
        // Configures the ImageLoader singleton before getInstance below hands it to the adapter.
        this.initImageLoader();
        // Stub and empty-URI images both show the launcher icon. RGB_565 uses 2 bytes per pixel
        // instead of ARGB_8888's 4, which halves decoded bitmap memory.
        options = new 
        		DisplayImageOptions.Builder()
        		.showStubImage(R.drawable.ic_launcher)
        		.showImageForEmptyUri(R.drawable.ic_launcher)
        		.cacheInMemory()
        		.cacheOnDisc()
        		.bitmapConfig(Bitmap.Config.RGB_565)
        		.build();
        imageLoader = ImageLoader.getInstance();
        UiSettings ui_settings = map.getUiSettings();
        ui_settings.setMyLocationButtonEnabled(false);
        // The adapter receives the same twitter_feed instance that the reply callback reads, plus
        // the loader and its options.
        map.setInfoWindowAdapter(new CustomMarkerAdaptor(activity_context,this.infoWindow,mapWrapperLayout,infoButtonListeners,twitter_feed,imageLoader,options));

    }
   
    @Override
    public void onMapLongClick(LatLng point) {
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void initImageLoader()
	{
		// 2 * 1024 * 1024 = 2,097,152 bytes.
		int memoryCacheSize = 2 * 1024 * 1024;
		
		// Five loader threads run below normal priority, LIFO order serves the newest requests
		// first, disk-cache file names are MD5 hashes, and only one decoded size per image is kept
		// in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPoolSize(5)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.memoryCacheSize(memoryCacheSize)
			.memoryCache(new FIFOLimitedMemoryCache(1097152))
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
			ImageLoader.getInstance().init(config);
	}
    // Returns a new ARGB_8888 copy with corners rounded at a 12-pixel radius. A rounded rectangle
    // is painted as a mask, then SRC_IN draws the source only where the mask has pixels, which
    // leaves the corners transparent.
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
	        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	  
	    // Only the mask's coverage matters; under SRC_IN the source pixels replace this colour
	    // inside the shape.
	    final int color = 0xff424242;
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    final float roundPx = 12;
	  
	    paint.setAntiAlias(true);
	    // Starts from a fully transparent canvas, so the area outside the rounded shape stays
	    // see-through.
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	  
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	  
	    return output;
	  }

	// Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 59 dp at density 1.5 gives
	// 88.5 + 0.5 = 89 px.
	public static int getPixelsFromDp(Context context, float dp){
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int)((dp * scale) + 0.5f);
	}
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Only key-down events act, so one Enter press starts one search rather than one on press
		// and one on release.
		if (event.getAction()==KeyEvent.ACTION_DOWN) {
            switch(keyCode) {
                // when the enter key is pressed, search tweets around the typed address
                case KeyEvent.KEYCODE_ENTER:
                        // Joins the words with '+' and leaves a trailing '+': "main street" gives
                        // "main+street+". A double space yields an empty part, so "a  b" gives
                        // "a++b+".
                        final String[] address_array = input_string.getText().toString().split(" ");
                        String address ="";
                        for(int i=0;i<address_array.length;i++)
                        {
                        	address+=address_array[i]+"+";
                        }
                        new LatLong(getApplicationContext(),MyTest.this,map,twitter_feed).execute(address);
					// Returning false lets the EditText still handle Enter itself.
					return false;
                default:
                        break;
            }
        }
        return false;

	}
}
