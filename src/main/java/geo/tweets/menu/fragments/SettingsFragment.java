/*
 * Settings screen with two controls wired up in onCreateView after the sample_twitter_pref
 * preferences are opened. A switch reflects the stored notification_flag; toggling it saves the
 * new value and posts it with user credentials to the notification-flag endpoint through
 * UpdateLocation. Tapping the result-type row opens a dialog with mixed, recent and popular radio
 * buttons, preselected from a per-account preference that OK overwrites.
 */
package geo.tweets.menu.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;

import com.cylatra.android.autocompletetextviewcomponent.ClearableAutoTextView;

import geo.tweets.main.CommonUtilities;
import geo.tweets.main.R;

import java.util.HashMap;
import java.util.Map;

import threads.UpdateLocation;

public class SettingsFragment extends Fragment {

	Switch notification;
	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Shared by every toggle: each change overwrites the flag, user_email and user_token entries
	 * before sending.
	 */
	Map<String, String> params = new HashMap<String, String>();
	Context context;
	Activity activity;
	LinearLayout location;
	LinearLayout result_type;
	CheckBox check_box;
	String PREF_NAME = "sample_twitter_pref";
	/**
	 * Stored user name appended to the result-type key so each account keeps its own choice.
	 */
	private static final String PREF_USER_NAME = "twitter_user_name";

	String name = null;

	public SettingsFragment() {
	}

	/**
	 * Wraps a plain string so it can act as a ClearableAutoTextView item, which displays the
	 * getDisplayString text.
	 */
	public class WikiModel implements ClearableAutoTextView.DisplayStringInterface {
		public String item;

		public WikiModel(String item) {
			this.item = item;
		}

		
		public String getDisplayString() {
			return item;
		}
	}

	public SettingsFragment(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		params = new HashMap<String, String>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		ActionBar action = getActivity().getActionBar();
		action.setHomeButtonEnabled(true);
		action.setTitle("Settings");
		action.setIcon(R.drawable.menu1);
		action.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#089de3")));
		action.show();
		super.setHasOptionsMenu(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity().getApplicationContext();
		activity = getActivity();
		View v = inflater.inflate(R.layout.settings, container, false);
		notification = (Switch) v.findViewById(R.id.notification_toggle);
	
		mSharedPreferences = context.getApplicationContext()
				.getSharedPreferences(PREF_NAME, 0);
		editor = mSharedPreferences.edit();

		// The switch starts on when notification_flag is true or was never stored, so
		// notifications default to enabled; only a stored false leaves it off.
		if ((mSharedPreferences.contains("notification_flag") && mSharedPreferences
				.getBoolean("notification_flag", false))
				|| !mSharedPreferences.contains("notification_flag")) {
			notification.setChecked(true);
		}

		notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			String message = null;

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					editor.putBoolean("notification_flag", true);
					params.put("flag", "true");
					message = "Notification enable ..";
				} else {
					editor.putBoolean("notification_flag", false);
					params.put("flag", "false");
					message = "Notification disabled ..";
				}
				// The preference is committed before the request is built, so the local value
				// changes whatever happens to the request.
				editor.commit();

				// The email is read from the user_email preference and is null when that key was
				// never stored.
				params.put("user_email",
						mSharedPreferences.getString("user_email", null));
				params.put("user_token",
						mSharedPreferences.getString("auth_token", null));
				new UpdateLocation(context, activity, CommonUtilities.UPDATE_NOTIFICATION_FLAG, params, "POST", message, false, null, null).execute("");
			}
		});

		result_type = (LinearLayout) v.findViewById(R.id.result_type);

		result_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LayoutInflater li = LayoutInflater
						.from(SettingsFragment.this.getActivity());
				View promptsView = li.inflate(R.layout.result_type_prompt,
						null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						SettingsFragment.this.getActivity());
				alertDialogBuilder.setView(promptsView);

				// Radio buttons
				final RadioButton mixed = (RadioButton) promptsView
						.findViewById(R.id.mixed);
				final RadioButton recent = (RadioButton) promptsView
						.findViewById(R.id.recent);
				final RadioButton popular = (RadioButton) promptsView
						.findViewById(R.id.popular);

				// The key is the resource id, a colon and the user name; preselection happens only
				// when this account has saved a choice, otherwise no button starts checked.
				if (mSharedPreferences.contains(R.string.tweet_type + ":"
						+ mSharedPreferences.getString(PREF_USER_NAME, null))) {
					String check = mSharedPreferences.getString(
							R.string.tweet_type + ":"
									+ mSharedPreferences.getString(
											PREF_USER_NAME, null), null);

					// Matching ignores case, and any other saved text selects recent.
					if ("mixed".equalsIgnoreCase(check)) {
						mixed.setChecked(true);
					} else if ("popular".equalsIgnoreCase(check)) {
						popular.setChecked(true);
					} else {
						recent.setChecked(true);
					}
				}

				alertDialogBuilder
						.setCancelable(true)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

										// With no button checked, OK falls through to "recent".
										String checked;
										if (mixed.isChecked()) {
											checked = "mixed";
										} else if (popular.isChecked()) {
											checked = "popular";
										} else {
											checked = "recent";
										}

										// Written under the same key that is read above, so the
										// next dialog opens on this choice.
										editor.putString(
												R.string.tweet_type
														+ ":"
														+ mSharedPreferences
																.getString(
																		PREF_USER_NAME,
																		null),
												checked);

										editor.commit();
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alert = alertDialogBuilder.create();

				// show it
				alert.show();

			}

		});
		return v;

	}

}
