/*
 * Binds a list of twitter4j statuses to tweet rows that show the author's name, handle, text,
 * favourite and retweet counts and profile photo. Whether the user has favourited or retweeted a
 * tweet is read from the preferences file "sample_twitter_pref" under the keys "favourite:<id>"
 * and "retweet:<id>". A flagged tweet gets the highlighted icon and a count one above the status's
 * own. Clicking the star or retweet button starts a Favourite or Retweet task and flips the icon
 * and count at once. The reply button hands the tweet and the three views from the constructor to
 * a ReplyClickListener.
 */
package adaptors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import geo.tweets.main.R;

import java.util.List;

import listeners.ReplyClickListener;

import threads.Favourite;
import threads.Retweet;

import twitter4j.Status;
import twitter4j.User;

/**
 * Silences the lint warning for inflating a layout with a null root, which getView does for each
 * new row.
 */
@SuppressLint("InflateParams")
public class CustomListAdaptor extends BaseAdapter {
    Activity activity;
    List<Status> tweets;
    /**
     * Static, so every instance shares one reference, and each constructor reassigns it to the
     * same preferences file.
     */
    static SharedPreferences mSharedPreferences;
    TextView full_name;
    TextView user_name;
    TextView tweet_text;
    TextView favourite_count;
    TextView retweet_count;
    ImageButton favourite;
    ImageButton reply;
    ImageButton retweet;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    ImageView profile_photo;
    LayoutInflater inflater;
    LinearLayout bottom_layout;
    LinearLayout list_layout;
    ImageView back;
    SharedPreferences.Editor editor;

    /**
     * The two layouts and the back image are kept only so they can be passed to each row's reply
     * listener.
     */
    public CustomListAdaptor(Activity activity, List<Status> tweets,
                             ImageLoader imageLoader,
                             DisplayImageOptions options,
                             LinearLayout bottom_layout,
                             LinearLayout list_layout,
                             ImageView back) {
        this.activity = activity;
        this.tweets = tweets;
        this.imageLoader = imageLoader;
        this.options = options;
        this.bottom_layout = bottom_layout;
        this.list_layout = list_layout;
        this.back = back;
        // Mode 0 is Context.MODE_PRIVATE. The file name is the one the map info window adaptor
        // opens, so both read the same favourite and retweet flags.
        mSharedPreferences = activity.getSharedPreferences(
                "sample_twitter_pref", 0);
        editor = mSharedPreferences.edit();
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public Status getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // A recycled row keeps its old texts, icons and listeners, so everything below is set
        // again on every call, with both branches of each icon choice covered.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.tweets_list_view, null);

        full_name = (TextView) convertView.findViewById(R.id.full_name);
        user_name = (TextView) convertView.findViewById(R.id.user_name);
        tweet_text = (TextView) convertView.findViewById(R.id.tweet_text);
        // These final locals shadow the fields of the same names, so each click listener captures
        // its own row's views rather than those of whichever row was bound last.
        final TextView favourite_count = (TextView) convertView.findViewById(R.id.favourite_count);
        final TextView retweet_count = (TextView) convertView.findViewById(R.id.retweet_count);
        profile_photo = (ImageView) convertView.findViewById(R.id.profile_photo);
        final ImageButton retweet = (ImageButton) convertView.findViewById(R.id.retweet);
        final ImageButton favourite = (ImageButton) convertView.findViewById(R.id.favourite);
        reply = (ImageButton) convertView.findViewById(R.id.reply);

        //getting tweet from current position
        final Status tweet = getItem(position);
        //getting user for that tweet
        User user = tweet.getUser();

        //fill stuff into views
        full_name.setText(user.getName());
        user_name.setText("@" + user.getScreenName());
        tweet_text.setText(tweet.getText());

        // True only when the key exists and holds true; a missing key and a stored false both
        // count as not favourited.
        boolean favorited_before =
                mSharedPreferences.contains("favourite:" + tweet.getId()) &&
                        mSharedPreferences.getBoolean("favourite:" + tweet.getId(), false);

        if (favorited_before) {
            // A flagged tweet shows one more than the status reports: a favourite count of 10
            // displays as 11.
            favourite_count.setText(String.valueOf(tweet.getFavoriteCount() + 1));

            favourite.setImageResource(R.drawable.list_gstar);
        } else {
            favourite_count.setText(String.valueOf(tweet.getFavoriteCount()));

            favourite.setImageResource(R.drawable.list_star);
        }


        boolean retweeted_before =
                mSharedPreferences.contains("retweet:" + tweet.getId()) &&
                        mSharedPreferences.getBoolean("retweet:" + tweet.getId(), false);

        if (retweeted_before) {
            retweet_count.setText(String.valueOf(tweet.getRetweetCount() + 1));

            retweet.setImageResource(R.drawable.list_retweeted);
        } else {
            retweet_count.setText(String.valueOf(tweet.getRetweetCount()));

            retweet.setImageResource(R.drawable.list_retweet);
        }


        // Swapping "_normal" for "_bigger" in the profile image URL requests the larger avatar
        // size. The listener adds nothing beyond the default behaviour.
        imageLoader.displayImage(user.getProfileImageURL().replaceAll("_normal", "_bigger"), profile_photo, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });

        // A fresh listener for each binding replaces the one a recycled row carried, so a reply
        // always targets this row's tweet.
        reply.setOnClickListener(new ReplyClickListener(activity, tweet, bottom_layout, list_layout, back));

        retweet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The flag is read again at click time instead of reusing the bound value, so the
                // choice follows whatever is stored when the button is pressed.
                boolean retweeted_before =
                        mSharedPreferences.contains("retweet:" + tweet.getId()) &&
                                mSharedPreferences.getBoolean("retweet:" + tweet.getId(), false);
                if (retweeted_before) {
                    // On this path, where the tweet is flagged, the task gets true as its third
                    // argument; the other branch passes false. The icon and count change straight
                    // away, without waiting for the task.
                    new Retweet(activity, tweet.getId(), true, null).execute();

                    retweet.setImageResource(R.drawable.list_retweet);

                    retweet_count.setText(String.valueOf(tweet.getRetweetCount()));
                } else {
                    new Retweet(activity, tweet.getId(), false, null).execute();

                    retweet.setImageResource(R.drawable.list_retweeted);

                    retweet_count.setText(String.valueOf(tweet.getRetweetCount() + 1));
                }
            }
        });


        favourite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                boolean favorited_before =
                        mSharedPreferences.contains("favourite:" + tweet.getId()) &&
                                mSharedPreferences.getBoolean("favourite:" + tweet.getId(), false);
                if (favorited_before) {
                    // Same pattern as the retweet button, with true passed when the tweet is
                    // flagged as favourited.
                    new Favourite(activity, tweet.getId(), true, null).execute();

                    favourite.setImageResource(R.drawable.list_star);

                    favourite_count.setText(String.valueOf(tweet.getFavoriteCount()));
                } else {
                    // Here the third argument is the status's own isFavorited value rather than a
                    // constant.
                    new Favourite(activity, tweet.getId(), tweet.isFavorited(), null).execute();

                    favourite.setImageResource(R.drawable.list_gstar);

                    favourite_count.setText(String.valueOf(tweet.getFavoriteCount() + 1));
                }
            }
        });

        return convertView;
    }

    /**
     * The adaptor holds the caller's list by reference, so after that list changes this refresh
     * makes the rows redraw.
     */
    public void updateData() {
        notifyDataSetChanged();
    }

}
