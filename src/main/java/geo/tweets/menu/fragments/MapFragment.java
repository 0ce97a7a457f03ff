/*
 * Shows tweets around a place on a Google map, with a toggle to a list view, a place search box, a
 * reply box and reply, retweet and favourite buttons inside marker info windows. Loading is handed
 * to async tasks (TwitterSearch, Notification, LatLong), each given the map and the shared
 * twitter_feed map. The list view and the info-window listeners later read tweets back out of
 * twitter_feed, looking them up by marker snippet. State also lives in the "sample_twitter_pref"
 * preferences under keys such as "map", "current_query", "activity_counter" and "reply_tweet_id".
 * onCreateView must run before onResume, onDestroy and onLowMemory, because it is where mapView
 * and map are assigned.
 */
package geo.tweets.menu.fragments;

import adaptors.CustomListAdaptor;
import adaptors.CustomMarkerAdaptor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import classes.Alert;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.cylatra.android.autocompletetextviewcomponent.ClearableAutoTextView;
import com.cylatra.android.autocompletetextviewcomponent.ClearableAutoTextView.DisplayStringInterface;
import com.cylatra.android.autocompletetextviewcomponent.SelectionListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import custom.MapWrapperLayout;

import geo.tweets.main.CommonUtilities;
import geo.tweets.main.NavActivty;
import geo.tweets.main.Notification;
import geo.tweets.main.R;

import info.androidhive.slidingmenu.adapter.NavDrawerListAdapter;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import listeners.MapClick;
import listeners.MarkerClick;
import listeners.OnInfoWindowElemTouchListener;
import listeners.ReplyTweetListener;

import org.json.JSONException;

import threads.Favourite;
import threads.LatLong;
import threads.PostTweet;
import threads.Retweet;
import threads.TwitterSearch;

import twitter4j.Status;
import twitter4j.User;
import twitter4j.UserMentionEntity;

import utils.URLUtils;

/**
 * Registers itself with the search view as its SelectionListener, so place picks arrive at
 * onItemSelection and onReceiveLocationInformation, and it also implements key handling through
 * onKey.
 */
@SuppressLint("ResourceAsColor")
public class MapFragment extends Fragment implements View.OnKeyListener,SelectionListener{
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private ListView listView;
	LinearLayout bottom_layout;
	TextView location_string;
	ImageView back,list_tweet_button;
	Button reply_button;
	LinearLayout list_layout = null;
	private CustomListAdaptor tweet_adapter;
	/**
	 * Rebuilt from the values of twitter_feed every time the list view is shown, so it only holds
	 * a snapshot of the feed at that moment.
	 */
	private List<Status> tweets=new ArrayList<Status>();
	/**
	 * Set only by the alert constructor; when true, onCreateView stores the alert's place as the
	 * current query and centres the map on the alert.
	 */
	boolean notifications_flag=false;
	Alert current_notification;
	static final String PREF_USER_NAME="twitter_user_name";
	/**
	 * Static, so every instance shares it; both the third constructor and onCreateView reassign
	 * it.
	 */
	static SharedPreferences mSharedPreferences;
	GoogleMap map;
	SharedPreferences.Editor editor;
	
	GoogleMap googleMap;
	MapView mapView;
	ImageButton retweet,reply,favourite;
	ViewGroup infoWindow;
	OnInfoWindowElemTouchListener retweetButtonListener;
	OnInfoWindowElemTouchListener replyButtonListener;
	OnInfoWindowElemTouchListener favouriteButtonListener;
	EditText input_string;
	Location location;
	/**
	 * Keyed by the same string that markers carry as their snippet, which is how the info-window
	 * buttons find their tweet; each new load clears it first.
	 */
	HashMap<String,Status> twitter_feed=new HashMap<String,Status>();
	String PREF_NAME="sample_twitter_pref";
	ImageButton nav;
	EditText tweet_reply;
	DrawerLayout mDrawerLayout;
	String notification_json;
	ListView mDrawerList;
	Context context;
	Activity activity_context;
	/**
	 * Separate from notifications_flag: set by the third constructor, and when true onCreateView
	 * loads around the user's saved coordinates.
	 */
	boolean notification;
	NavDrawerListAdapter adaptor;
	/**
	 * Leaves context, the drawer and the preferences unset; onCreateView fills them in from the
	 * host activity.
	 */
	public MapFragment(){
		notifications_flag=false;
	}
	public MapFragment(boolean notification_flag,Alert notification){
		this.notifications_flag=notification_flag;
		this.current_notification=notification;
	}
	/**
	 * Opens the preferences at once from the given context, but onCreateView reopens them from the
	 * activity's application context regardless.
	 */
	public MapFragment(Context context,Activity activity,DrawerLayout mDrawerLayout, ListView mDrawerList,boolean notification,NavDrawerListAdapter adaptor) throws JSONException  {
		this.notification=notification;
		this.context=context;
		this.adaptor=adaptor;
		this.mDrawerLayout=mDrawerLayout;
		this.mDrawerList=mDrawerList;
		this.activity_context=activity;
	    this.notifications_flag=false;
	    mSharedPreferences = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
	    editor = mSharedPreferences.edit();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getActivity is already attached by onCreate, so the action bar can be hidden before the
		// view exists.
		ActionBar action = getActivity().getActionBar();
		action.hide();
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resolves context, activity and drawer again here, because the first two constructors
		// leave them null.
		context = getActivity().getApplicationContext();
		activity_context=getActivity();
		mSharedPreferences = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		mDrawerLayout=NavActivty.getLayout();
		mDrawerList=NavActivty.getmDrawerList();
		View v= inflater.inflate(R.layout.activity_my_test, container, false);
		
		// Counts view creations across the app's lifetime. The first creation reads 0 and writes
		// 1, and since the commit below runs before the preload check, that check sees 1 < 2 and
		// may preload; from the second creation on it sees 2 or more and skips.
		editor.putInt("activity_counter", mSharedPreferences.getInt("activity_counter", 0)+1);
		if(notifications_flag)
			editor.putString("current_query",current_notification.get_location_name());
		
		editor.commit();
		
		bottom_layout=(LinearLayout)v.findViewById(R.id.bottom_layout);
		list_layout=(LinearLayout)v.findViewById(R.id.list_layout);
		list_tweet_button=(ImageView)list_layout.findViewById(R.id.list_tweet);
		final RelativeLayout map_wrapper=(RelativeLayout) v.findViewById(R.id.complete_view);
		 final LinearLayout list_view_layout=(LinearLayout)v.findViewById(R.id.list_view_layout); 
		location_string=(TextView)v.findViewById(R.id.location);
		back=(ImageView)v.findViewById(R.id.back); 
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottom_layout.setVisibility(View.GONE);
				list_layout.setVisibility(View.VISIBLE);
				back.setVisibility(View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		}});
		// Get ListView object from xml
        listView = (ListView) v.findViewById(R.id.tweet_list);
		list_tweet_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "map" flag is read as "the map is showing". With no stored value the else
				// branch runs, so the first tap shows the map and stores true.
				if(mSharedPreferences.getBoolean("map",false)){
					map_wrapper.setVisibility(View.GONE);
					list_view_layout.setVisibility(View.VISIBLE);
					location_string.setText(mSharedPreferences.getString("current_query",null));
					// Values are taken in HashMap iteration order, so list order need not match
					// the order the tweets were loaded.
					tweets=new ArrayList<Status>();
					Iterator it = twitter_feed.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry pairs = (Map.Entry)it.next();
						tweets.add((Status) pairs.getValue());
					}
					tweet_adapter = new CustomListAdaptor(getActivity(),tweets,imageLoader,options,bottom_layout,list_layout,back); 
			        listView.setAdapter(tweet_adapter);
					editor.putBoolean("map", false);
					tweet_adapter.notifyDataSetInvalidated();
					list_tweet_button.setImageResource(R.drawable.marker1);
				}
				else{
					map_wrapper.setVisibility(View.VISIBLE);
					list_view_layout.setVisibility(View.GONE);
					editor.putBoolean("map", true);
					list_tweet_button.setImageResource(R.drawable.list);
				}
				// A single commit after either branch persists the new "map" flag.
				editor.commit();	 
		}});
		ClearableAutoTextView search=(ClearableAutoTextView)v.findViewById(R.id.auto_text_2);
		search.setSelectionListener(this);
		nav=(ImageButton) v.findViewById(R.id.nav);
		bottom_layout.setVisibility(View.GONE);
		mapView = (MapView) v.findViewById(R.id.map);
		// Initialised before any CameraUpdateFactory use below, which relies on the maps library
		// being set up.
		MapsInitializer.initialize(getActivity());
		
		
		 // map is assigned only in the SUCCESS case; in every other case it stays null, which is
		 // why the listener and adapter calls further down check it.
		 switch (GooglePlayServicesUtil
		            .isGooglePlayServicesAvailable(getActivity())) {
		        case ConnectionResult.SUCCESS:
		            mapView.onCreate(savedInstanceState);
		            // Gets to GoogleMap from the MapView and does initialization stuff
		            if (mapView != null) {
		                map = mapView.getMap();
		                // Returning false keeps the default behaviour, which moves the camera to
		                // the user's position.
		                map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
							@Override
							public boolean onMyLocationButtonClick() {
					            return false;
							}
						});
		                if(notifications_flag){
			                // The key is the resource id's decimal number plus ":" plus the stored
			                // user name, not the resource's text, so it must be built the same way
			                // wherever it is written.
			                if(mSharedPreferences.contains(R.string.home_location+":"+mSharedPreferences.getString("twitter_user_name", null))){
			            		location_string.setText(mSharedPreferences.getString(R.string.home_location+":"+mSharedPreferences.getString("twitter_user_name", null), null));
			            	}
		                	// parseDouble throws NumberFormatException if the alert holds a
		                	// non-numeric coordinate.
		                	LatLng latlong=new LatLng(Double.parseDouble(current_notification.get_latitude()),Double.parseDouble(current_notification.get_longitude()));
		                	map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlong, 14));
		        			// Markers and feed are cleared before the new load so tweets from the
		        			// previous place do not linger.
		        			map.clear();
		        			twitter_feed.clear();
		  
		        			String url=CommonUtilities.NOTIFICATIONS;
		        			// The request URL is NOTIFICATIONS + "/" + alert id, then user_email
		        			// and user_token added as parameters from preferences.
		        			url=url+"/"+current_notification.get_notification_id();
		        			url=URLUtils.addParameter(url, "user_email", mSharedPreferences.getString("user_email",null));
		        			url=URLUtils.addParameter(url, "user_token", mSharedPreferences.getString("auth_token",null));
		        			 
							try {
								// The Notification constructor declares MalformedURLException; it
								// is caught here, so a bad URL only leaves the map empty.
								new Notification(context,activity_context,url,map,twitter_feed,list_layout,current_notification).execute("");
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
						}
		                if(notification){
		                	// Only the lat key is checked; the lon key is read on the next lines
		                	// without its own check.
		                	if(mSharedPreferences.contains(R.string.lat+":"+mSharedPreferences.getString("twitter_user_name", null))){
		                		Double lat=Double.parseDouble(mSharedPreferences.getString(R.string.lat+":"+mSharedPreferences.getString("twitter_user_name", null), null));
		                		Double lng=Double.parseDouble(mSharedPreferences.getString(R.string.lon+":"+mSharedPreferences.getString("twitter_user_name", null), null));
		                		LatLng coordinates=new LatLng(lat, lng);
		                		map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 14));
		        				map.clear();
		        				twitter_feed.clear();
		  
		        				String url=CommonUtilities.NOTIFICATIONS;
		        				
		        				url=URLUtils.addParameter(url, "user_email", mSharedPreferences.getString("user_email",null));
		        				url=URLUtils.addParameter(url, "user_token", mSharedPreferences.getString("auth_token",null));
		        				try {
		        					map.clear();
									twitter_feed.clear();
		        					// Unlike the alert branch, the URL carries no alert id and
		        					// null is passed instead of an alert.
		        					new Notification(context,activity_context,url,map,twitter_feed,list_layout,null).execute("");
								} catch (MalformedURLException e) {
									e.printStackTrace();
								}
							}						
		                }
		                else{
		                	// Preloads only when all of these hold: a home location is saved, this
		                	// is the first view creation (counter < 2), the preload flag exists
		                	// and is true, and both lat and lon are saved.
		                	if(mSharedPreferences.contains(R.string.home_location+":"+mSharedPreferences.getString("twitter_user_name", null))&& mSharedPreferences.getInt("activity_counter", 0)<2&&mSharedPreferences.contains("preload_"+":"+mSharedPreferences.getString("twitter_user_name", null))&&mSharedPreferences.getBoolean("preload_"+":"+mSharedPreferences.getString("twitter_user_name", null), false)&&mSharedPreferences.contains(R.string.lat+":"+mSharedPreferences.getString("twitter_user_name", null))&&mSharedPreferences.contains(R.string.lon+":"+mSharedPreferences.getString("twitter_user_name", null))){
		                		Double lat=Double.parseDouble(mSharedPreferences.getString(R.string.lat+":"+mSharedPreferences.getString("twitter_user_name", null), null));
		                		Double lng=Double.parseDouble(mSharedPreferences.getString(R.string.lon+":"+mSharedPreferences.getString("twitter_user_name", null), null));
		                		LatLng coordinates=new LatLng(lat, lng);
		                		map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 14));
		                		// Written to the editor only; it reaches preferences at the
		                		// editor's next commit, for example a list toggle or a place
		                		// selection.
		                		editor.putString("current_query", mSharedPreferences.getString(R.string.home_location+":"+mSharedPreferences.getString("twitter_user_name", null), null));
		                		map.clear();
		        				twitter_feed.clear();
		                		// The query is "lat, lng", for example 40.0 and -3.5 give "40.0,
		                		// -3.5".
		                		new TwitterSearch(context,activity_context,map,twitter_feed,list_layout).execute(lat+", "+lng);
							}
						}
		            }
		            break;
		        
		        case ConnectionResult.SERVICE_MISSING:
		            Toast.makeText(getActivity(), "SERVICE MISSING", Toast.LENGTH_SHORT).show();
		            break;
		        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
		        	Toast.makeText(getActivity(), "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
		        	break;
		        default:
		            // For any other status, the numeric result code itself is shown.
		            Toast.makeText(getActivity(), String.valueOf(GooglePlayServicesUtil
		                    .isGooglePlayServicesAvailable(getActivity())), Toast.LENGTH_SHORT).show();

		        }
		
		
		 	
		
		tweet_reply=(EditText)v.findViewById(R.id.reply_text);
		tweet_reply.setTextIsSelectable(true);
		reply_button=(Button)v.findViewById(R.id.reply_buttton);
		tweet_reply.setOnKeyListener(new ReplyTweetListener(activity_context));
		reply_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottom_layout.setVisibility(View.GONE);
				list_layout.setVisibility(View.VISIBLE);
				back.setVisibility(View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
					// The text is read before the box is cleared, so the task receives what the
					// user typed.
					new PostTweet(context,activity_context).execute(tweet_reply.getText().toString());
					tweet_reply.setText("");
		}});
		 // Same file name as PREF_NAME, so this reassignment points at the same preferences.
		 mSharedPreferences = context.getSharedPreferences("sample_twitter_pref",
					Context.MODE_PRIVATE);
		
	    final MapWrapperLayout mapWrapperLayout =(MapWrapperLayout) v.findViewById(R.id.map_relative_layout);
        // 79 dp is converted to pixels for the wrapper, for example 79 × 1.5 + 0.5 = 119 px on a
        // 1.5 density screen.
        mapWrapperLayout.init(map, getPixelsFromDp(context, 79));
        // Inflated without a parent because it is drawn through the info-window adapter, not added
        // to the layout.
        infoWindow = (ViewGroup)inflater.inflate(R.layout.custom_layout, null); 
        if(map!=null) map.setOnMarkerClickListener(new MarkerClick(activity_context,bottom_layout,tweet_reply));
        if(map!=null) map.setOnMapClickListener(new MapClick(activity_context,twitter_feed,bottom_layout,tweet_reply,list_layout));
        reply=(ImageButton)infoWindow.findViewById(R.id.imageButton1);
        retweet=(ImageButton)infoWindow.findViewById(R.id.imageButton2);
        favourite=(ImageButton)infoWindow.findViewById(R.id.imageButton3);
        ArrayList<OnInfoWindowElemTouchListener> infoButtonListeners=new ArrayList<OnInfoWindowElemTouchListener>();
        // If "retweet:<id>" is stored as true, Retweet gets true, otherwise false, so the stored
        // flag decides which way the task acts.
        retweetButtonListener= new OnInfoWindowElemTouchListener(retweet,null,null) {
          @Override
          protected void onClickConfirmed(View v, Marker marker) {
        	    String PREF_NAME="sample_twitter_pref";
          		SharedPreferences mSharedPreferences = activity_context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
          		SharedPreferences.Editor editor=mSharedPreferences.edit();
	            Status tweet=twitter_feed.get(marker.getSnippet());
	            if(mSharedPreferences.contains("retweet:"+tweet.getId())&&mSharedPreferences.getBoolean("retweet:"+tweet.getId(), false)){
	   	            new Retweet(activity_context,tweet.getId(),true,marker).execute();
	            }else{
	            	new Retweet(activity_context,tweet.getId(),false,marker).execute();
	            }
	      }
        };
        retweet.setOnTouchListener(retweetButtonListener);
        replyButtonListener = new OnInfoWindowElemTouchListener(reply,null,null) {
          @Override
          protected void onClickConfirmed(View v, Marker marker) {
    		// Swaps the list bar for the reply bar and focuses the reply box so the soft keyboard
    		// can appear.
    		bottom_layout.setVisibility(View.VISIBLE);
    		list_layout.setVisibility(View.GONE);
    		tweet_reply.requestFocus();
    		InputMethodManager imm = (InputMethodManager)context.getSystemService(
    				Activity.INPUT_METHOD_SERVICE);
    			imm.showSoftInput(tweet_reply, InputMethodManager.SHOW_IMPLICIT);
            // Prefill the reply box with the author and everyone mentioned in the tweet
            Status tweet=twitter_feed.get(marker.getSnippet());
            User user=tweet.getUser();
            // The tweet id is saved in preferences under reply_tweet_id before the text is filled.
            editor.putLong("reply_tweet_id", tweet.getId());
            editor.commit();
            UserMentionEntity user_mention[]=tweet.getUserMentionEntities();
            String mentions="";
            for(int i=0;i<user_mention.length;i++){
            	mentions+= "@"+user_mention[i].getScreenName()+" ";
            }
            tweet_reply.setText("");
            // The author comes first, then every mention. For example, author bob mentioning ann
            // and cy gives "@bob @ann @cy ". An author who mentions themself appears twice.
            tweet_reply.append("@"+user.getScreenName()+" "+mentions);
          }
        };
        reply.setOnTouchListener(replyButtonListener);
        
        favouriteButtonListener = new OnInfoWindowElemTouchListener(favourite,null,null) {
          @Override
          protected void onClickConfirmed(View v, Marker marker) {
        		String PREF_NAME="sample_twitter_pref";
        		SharedPreferences mSharedPreferences = activity_context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor=mSharedPreferences.edit();
	            Status tweet=twitter_feed.get(marker.getSnippet());
	            // A stored true favourite flag is passed on as true; otherwise the tweet's own
	            // isFavorited value is passed.
	            if(mSharedPreferences.contains("favourite:"+tweet.getId())&&mSharedPreferences.getBoolean("favourite:"+tweet.getId(), false)){
	   	            new Favourite(activity_context,tweet.getId(),mSharedPreferences.getBoolean("favourite:"+tweet.getId(), false),marker).execute();
	            }else{
	            	new Favourite(activity_context,tweet.getId(),tweet.isFavorited(),marker).execute();
	            }
	      
	          }
        };
        favourite.setOnTouchListener(favouriteButtonListener);
        // Collected in the order retweet, reply, favourite and handed to the marker adapter
        // together with the info window.
        infoButtonListeners.add(retweetButtonListener);
        infoButtonListeners.add(replyButtonListener);
        infoButtonListeners.add(favouriteButtonListener);
        // Must run before ImageLoader.getInstance is used below, since it configures that
        // singleton.
        initImageLoader();
        // Shows a stub image while loading and the launcher icon when the image URI is empty, and
        // caches in memory and on disc using RGB_565 bitmaps.
        options = new DisplayImageOptions.Builder()
  		.showStubImage(R.drawable.h6viz)
  		.showImageForEmptyUri(R.drawable.ic_launcher)
  		.cacheInMemory().cacheOnDisc()
  		.bitmapConfig(Bitmap.Config.RGB_565)
  		.build();
        imageLoader=ImageLoader.getInstance();
        if(map!=null) map.setInfoWindowAdapter(new CustomMarkerAdaptor(activity_context,infoWindow,mapWrapperLayout, infoButtonListeners,twitter_feed,imageLoader,options));
		nav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The drawer and its list come from NavActivty's static getters in onCreateView.
				mDrawerLayout.openDrawer(mDrawerList);				
			}
		});
		return v;
	}
	@Override
	public void onResume() {
	    // Forwards the lifecycle to the MapView, which needs these calls to render and release the
	    // map.
	    mapView.onResume();
	    super.onResume();
	}
	@Override
	public void onDestroy() {
	        super.onDestroy();
	        mapView.onDestroy();
	}
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	    mapView.onLowMemory();
	}
	private void initImageLoader() {
		 // Five loader threads at priority NORM_PRIORITY - 2 (that is, 3), disc files named by MD5
		 // hash, and LIFO order so the newest requests load first.
		 int memoryCacheSize = 2 * 1024 * 1024; // 2 Mb
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(5)
		.threadPriority(Thread.NORM_PRIORITY-2)
		.memoryCacheSize(memoryCacheSize)
		.memoryCache(new FIFOLimitedMemoryCache(1097152))
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		ImageLoader.getInstance().init(config);
	}
	
	
	/**
	 * Wraps a plain string so it can be shown by the autocomplete view, which displays whatever
	 * getDisplayString returns.
	 */
	public class WikiModel implements DisplayStringInterface {
    	public String item;
    	public WikiModel(String item){
    		this.item=item;
    	}
		@Override
		public String getDisplayString() {
			return item;
		}
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
	if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		// Splits on single spaces and appends "+" after every part, for example "main street"
		// becomes "main+street+", with a trailing plus kept.
		String []address_array=input_string.getText().toString().split(" ");
		String address="";
		for(int i=0;i<address_array.length;i++){
			address+=address_array[i];
			address+="+";
		}
		Toast.makeText(activity_context, input_string.getText().toString(), Toast.LENGTH_SHORT).show();
		// Handing the address to LatLong together with the map and feed; returning true consumes
		// the Enter key.
		new LatLong(context,activity_context,map,twitter_feed).execute(address);
		
        return true;
    }
	return false;
	}
	/**
	 * Needs a view that is attached to a window, since its window token is used to dismiss the
	 * keyboard.
	 */
	public static void hide_keyboard_from(Context context, View view) {
	    InputMethodManager inputMethodManager =(InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of
        // truncating, for example 10.6 becomes 11.
        return (int) (dp * scale + 0.5f);
    } 
	@Override
	public void onItemSelection(DisplayStringInterface selectedItem) {
		location_string.setText(selectedItem.getDisplayString());
		// Committed at once so onReceiveLocationInformation can read this name back as the header
		// text.
		editor.putString("current_query", selectedItem.getDisplayString()).commit();
		
	}
	@Override
	public void onReceiveLocationInformation(double lat, double lng) {
		// Clears the old markers and feed, sets the header from current_query, hides the list bar,
		// starts a search at "lat, lng", centres the camera at zoom 14, then hides the keyboard.
		map.clear();
		twitter_feed.clear();
		location_string.setText(mSharedPreferences.getString("current_query", null));
		list_layout.setVisibility(View.GONE);
		new TwitterSearch(context,getActivity(),map,twitter_feed,list_layout).execute(lat+", "+lng);
		LatLng main=new LatLng(lat,lng);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(main, 14)); 
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		
	}


}
