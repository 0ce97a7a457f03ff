/*
 * Supplies the contents of Google Maps info windows for markers whose snippet names a tweet.
 * Returning null from getInfoWindow keeps the map's default frame, so getInfoContents refills one
 * shared layout each time a window opens. The snippet is the key into the tweet map, and the views
 * get the author, text, date, counts, media images and profile photo. Favourite and retweet state
 * comes from the same "sample_twitter_pref" flags the tweet list uses. The map draws the window as
 * a snapshot, so each finished image download hides and reshows it to pick up the new bitmap. Each
 * call then points the button touch listeners and the MapWrapperLayout at the current marker.
 */
package adaptors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import custom.MapWrapperLayout;

import geo.tweets.main.R;

import java.util.ArrayList;
import java.util.HashMap;

import listeners.OnInfoWindowElemTouchListener;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.User;

public class CustomMarkerAdaptor implements GoogleMap.InfoWindowAdapter {
    private Context context;
    /**
     * One view serves every marker. Each call overwrites its contents, so it shows whatever was
     * last filled in until a tweet marker refills it.
     */
    private ViewGroup infoWindow;
    private MapWrapperLayout mapWrapperLayout;
    private ArrayList<OnInfoWindowElemTouchListener> infoButtonListeners;
    private TextView infoTitle;
    private ImageButton star;
    /**
     * Keyed by the full snippet string, which begins with "tweet" and a colon.
     */
    private HashMap<String, Status> twitter_feed;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    SharedPreferences.Editor editor;
    static SharedPreferences mSharedPreferences;

    public CustomMarkerAdaptor(Context context, ViewGroup infoWindow,
                               MapWrapperLayout mapWrapperLayout,
                               ArrayList<OnInfoWindowElemTouchListener> infoButtonListeners,
                               HashMap<String, Status> twitter_feed,
                               ImageLoader imageLoader,
                               DisplayImageOptions options) {
        this.context = context;
        this.infoWindow = infoWindow;
        this.twitter_feed = twitter_feed;

        this.mapWrapperLayout = mapWrapperLayout;
        this.infoButtonListeners = infoButtonListeners;

        this.imageLoader = imageLoader;
        this.options = options;
        mSharedPreferences = context.getSharedPreferences(
                "sample_twitter_pref", 0);
        editor = mSharedPreferences.edit();
        // Each construction stores "map" as true and commits it synchronously.
        editor.putBoolean("map", true);
        editor.commit();
    }

    @Override
    public View getInfoContents(final Marker marker) {
        // Fills the shared info window layout with the tweet the marker's snippet refers to.
        if (marker.getSnippet() != null) {
            // A snippet such as "tweet:123" splits into "tweet" and "123". Only the prefix is
            // tested, and the whole snippet remains the lookup key.
            String key = marker.getSnippet();
            String[] keys = key.split(":");
            // Markers whose prefix is not "tweet" skip the filling but still reach the listener
            // and wrapper setup below, so they show the window as it was last filled.
            if ("tweet".equalsIgnoreCase(keys[0])) {
                View v = infoWindow;
                // Every tweet snippet needs an entry in the map, because the result is
                // dereferenced straight away.
                final Status tweet = twitter_feed.get(key);
                final TextView user_name_view = ((TextView) v
                        .findViewById(R.id.user_name));
                Log.d("Result", tweet.toString());
                // The status id is kept as a tag on the name view.
                user_name_view.setTag(tweet.getId());
                TextView tweet_text_view = ((TextView) v
                        .findViewById(R.id.tweet_text));
                TextView favourite_count = ((TextView) v
                        .findViewById(R.id.favourite_count));
                TextView retweet_count = ((TextView) v
                        .findViewById(R.id.retweet_count));
                TextView date = ((TextView) v.findViewById(R.id.tweet_date));

                star = ((ImageButton) v.findViewById(R.id.imageButton3));
                ImageButton retweet = ((ImageButton) v
                        .findViewById(R.id.imageButton2));

                // Same flag rule as the tweet list: true only when the key exists and holds true.
                boolean favorited_before =
                        mSharedPreferences.contains("favourite:" + tweet.getId())
                                && mSharedPreferences.getBoolean("favourite:" + tweet.getId(), false);
                if (favorited_before) {
                    star.setImageResource(R.drawable.gstar);
                } else {
                    star.setImageResource(R.drawable.star);
                }

                boolean retweeted_before =
                        mSharedPreferences.contains("retweet:" + tweet.getId()) &&
                                mSharedPreferences.getBoolean("retweet:" + tweet.getId(), false);
                if (retweeted_before) {
                    retweet.setImageResource(R.drawable.retweeted);
                } else {
                    retweet.setImageResource(R.drawable.retweet);
                }

                final TextView user_screen_name_view = ((TextView) v
                        .findViewById(R.id.user_screen_name));
                ImageView user_profile_image_view = ((ImageView) v
                        .findViewById(R.id.imageView1));
                GridLayout grid = ((GridLayout) v
                        .findViewById(R.id.images));

                // The grid is reused along with the window, so old images are removed before this
                // tweet's media are added.
                grid.removeAllViews();
                for (int i = 0; i < tweet.getMediaEntities().length; i++) {
                    MediaEntity media_entity = tweet.getMediaEntities()[i];

                    final ImageView image = new ImageView(context);

                    // A placeholder drawable fills the view until the download completes.
                    image.setImageResource(R.drawable.abc_ab_bottom_solid_dark_holo);

                    // These 1200 by 900 params are replaced by the grid's own params before the
                    // image is added, and those later params are the ones that take effect.
                    image.setLayoutParams(new ViewGroup.LayoutParams(1200, 900));


                    imageLoader.displayImage(media_entity.getMediaURLHttps(), image, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // Re-show the info window so it is redrawn with the loaded image
                            if (marker != null && marker.isInfoWindowShown()) {
                                marker.hideInfoWindow();
                                marker.showInfoWindow();
                            }

                        }
                    });


                    image.setLayoutParams(grid.getLayoutParams());


                    grid.addView(image);
                }

                //getting user for that tweet
                User user = tweet.getUser();

                user_name_view.setText(user.getName());
                tweet_text_view.setText(tweet.getText());
                user_screen_name_view.setText("@" + user.getScreenName());

                user_screen_name_view
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {


                                Intent browserIntent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://twitter.com/"
                                                + user_screen_name_view.getText().toString().split("@")[1]));

                            }
                        });

                if (mSharedPreferences.contains("favourite:" + tweet.getId())
                        && mSharedPreferences.getBoolean("favourite:" + tweet.getId(), false)) {
                    favourite_count.setText(String.valueOf(tweet.getFavoriteCount() + 1));
                } else {
                    favourite_count.setText(String.valueOf(tweet.getFavoriteCount()));
                }

                // Counts follow the tweet list's rule: a flagged tweet shows the status's count
                // plus one, so 7 retweets display as 8.
                if (mSharedPreferences.contains("retweet:" + tweet.getId())
                        && mSharedPreferences.getBoolean("retweet:" + tweet.getId(), false)) {
                    retweet_count.setText(String.valueOf(tweet.getRetweetCount() + 1));
                } else {
                    retweet_count.setText(String.valueOf(tweet.getRetweetCount()));
                }


                // Date.toString yields space-separated tokens for weekday, month, day, time, zone
                // and year. Any token containing "GMT" is dropped and the rest are rejoined, each
                // followed by a space, so the text ends in one. A zone name without "GMT" stays in
                // the text.
                String time_array[] = tweet.getCreatedAt().toString().split(" ");
                String date_text = "";

                for (int i = 0; i < time_array.length; i++) {
                    if (!time_array[i].contains("GMT")) {
                        date_text = date_text + time_array[i] + " ";
                    }
                }

                date.setText(date_text);

                // As with the media images, a finished avatar download reshows an open window so
                // the snapshot includes it.
                imageLoader.displayImage(user.getProfileImageURL().replaceAll("_normal", "_bigger"), user_profile_image_view, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (marker != null && marker.isInfoWindowShown()) {
                            marker.hideInfoWindow();
                            marker.showInfoWindow();
                        }
                    }
                });
            }

            infoTitle = (TextView) infoWindow.findViewById(R.id.title);
            // Every button touch listener is pointed at this marker, so presses inside the window
            // refer to the marker just shown.
            for (int i = 0; i < infoButtonListeners.size(); i++) {

                infoButtonListeners.get(i).setMarker(marker);

            }
            // We must call this to set the current marker and infoWindow
            // references
            // to the MapWrapperLayout
            mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);

            return infoWindow;
        } else {
            // A marker with no snippet gets the shared layout as it stands, without retargeting
            // the listeners or the wrapper.
            return infoWindow;
        }
    }

    /**
     * Null tells the map to draw its default window frame and ask getInfoContents for the inside.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

}
