package hr.dortera.android.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tenjin.android.TenjinSDK;

/**
 * Settings screen for audio recording. The preferences, dialog and views are held in static
 * fields, so all instances of this activity share them and the listener below can reach them.
 */
public class AudioSettings extends PreferenceActivity {
	/**
	 * Determines whether to always show the simplified settings UI, where
	 * settings are presented in a single list. When false, settings are shown
	 * as a master/detail two-pane view on tablets. When true, a single pane is
	 * shown on tablets.
	 */
	private static final boolean ALWAYS_SIMPLE_PREFS = true;
	private static Preference Bit_PCM;
	private static Preference PCM_Sampling_Rate;
	private static Preference ACC_setting;
	private static Preference Encoding_format;
	private static Preference Mic_Gain;
	private static Preference MP3_Settings;
	private static Dialog dialog;
	private static TextView tempTextView;
	private static CheckBox checkBox;
	private static LinearLayout linearLayout;
	private static SharedPreferences statusPref;
	private static SharedPreferences.Editor editor;
	private static float scale; 
	private static final String PREFS_NAME = "hr.dortera.android.free;";
	private static final String IS_DO_NOT_SHOW_KEY = "IS_DO_NOT_SHOW_KEY";

	// Identifier tag
	private static final String TAG = "AudioSettings";

	/**
	 * A preference value change listener that updates the preference's summary
	 * to reflect its new value.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			// Must not be null. When the key is unset, bindPreferenceSummaryToValue passes ""
			// rather than null.
			String stringValue = value.toString();
			Log.d(TAG, "stringValue = " + stringValue);

			if (preference instanceof ListPreference) {
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list.
				ListPreference listPreference = (ListPreference) preference;
				// Returns -1 when the value is not among the entries, for example "" on first run.
				// The summary is then cleared and no enable/disable case runs.
				int index = listPreference.findIndexOfValue(stringValue);
				Log.d(TAG, "preference index = " + index);

				// Enabled state follows the entry's position, not its value. Index 0 disables
				// everything, 1 enables only ACC_setting, and 2 enables PCM_Sampling_Rate, Bit_PCM
				// and Mic_Gain. Reordering the entries changes which options are active.
				// MP3_Settings is disabled in every case.
				if (preference.equals(Encoding_format)) {
					switch (index) {
					case 0:
						// Deactivating all encoding options
						ACC_setting.setEnabled(false);
						MP3_Settings.setEnabled(false);
						PCM_Sampling_Rate.setEnabled(false);
						Bit_PCM.setEnabled(false);
						Mic_Gain.setEnabled(false);
						break;
					case 1:
						// Activating AAC encoding option
						ACC_setting.setEnabled(true);
						MP3_Settings.setEnabled(false);
						PCM_Sampling_Rate.setEnabled(false);
						Bit_PCM.setEnabled(false);
						Mic_Gain.setEnabled(false);
						break;

					case 2:
						// Activating PCM options, deactivating AAC option
						ACC_setting.setEnabled(false);
						MP3_Settings.setEnabled(false);
						PCM_Sampling_Rate.setEnabled(true);
						Bit_PCM.setEnabled(true);
						Mic_Gain.setEnabled(true);
						break;

					default:
						break;
					}
				}
				// Set the summary to reflect the new value.
				preference
						.setSummary(index >= 0 ? listPreference.getEntries()[index]
								: null);

			} else {
				// For all other preferences, set the summary to the value's
				// simple string representation.
				preference.setSummary(stringValue);
			}
			// Returning true lets the new value be stored.
			return true;
		}
	};

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeTablet(Context context) {
		// Keeps only the screen-size bits of screenLayout before comparing.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Determines whether the simplified settings UI should be shown. The
	 * simplified, single-pane UI is always used.
	 */
	private static boolean isSimplePreferences(Context context) {
		return ALWAYS_SIMPLE_PREFS;
	}

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The summary is also
	 * immediately updated upon calling this method. The exact display format is
	 * dependent on the type of preference.
	 * 
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	public static void bindPreferenceSummaryToValue(Preference preference) {
		// Set the listener to watch for value changes.
		preference
				.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		// Trigger the listener immediately with the preference's
		// current value.
		sBindPreferenceSummaryToValueListener.onPreferenceChange(
				preference,
				PreferenceManager.getDefaultSharedPreferences(
						preference.getContext()).getString(preference.getKey(),
						""));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		setupSimplePreferencesScreen();
		// This is a separate preferences file from the default one the summaries read, so
		// IS_DO_NOT_SHOW_KEY never appears in the settings list.
		statusPref = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		editor = statusPref.edit();
		
		scale = getResources().getDisplayMetrics().density;
		
		// Creating dialog we need to notify the user
		tempTextView = new TextView(this);
		checkBox = new CheckBox(this);
		linearLayout = new LinearLayout(this);
		// Converts 5dp to pixels, rounded to nearest. At density 2.0 that is 10.5, so 10 px.
		int dpAsPixels_2 = (int) ( 5 * scale + 0.5f);
		LinearLayout.LayoutParams lp_tempLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_tempLayout.bottomMargin = dpAsPixels_2;	
		lp_tempLayout.topMargin = dpAsPixels_2;		
		lp_tempLayout.leftMargin = dpAsPixels_2;	
		lp_tempLayout.rightMargin = dpAsPixels_2;	

		
		tempTextView.setText(getResources().getString(R.string.warning_text));
		// The text colour is forced to white only below API 11. Later levels keep the theme
		// colour.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			tempTextView.setTextColor(Color.WHITE);
		}
		tempTextView.setLayoutParams(lp_tempLayout);
		tempTextView.setGravity(Gravity.CENTER);
		
		checkBox.setText(getResources().getString(R.string.warning_Do_not_show_text_again));
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			checkBox.setTextColor(Color.WHITE);
		}
		checkBox.setGravity(Gravity.CENTER);
		
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		
		linearLayout.addView(tempTextView);
		linearLayout.addView(checkBox);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.alert_ico);
		builder.setTitle(getResources().getString(R.string.warning));
		builder.setView(linearLayout);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int id) {
						// Only a checked box writes the flag. Leaving it unchecked never resets a
						// stored true.
						if (checkBox.isChecked()) {
							editor.putBoolean(IS_DO_NOT_SHOW_KEY, true);
							editor.commit();
						}
						dialog.cancel();
					}
				});
		// Shown on opening, unless the user asked not to see it again.
		dialog = builder.create();
		if (!statusPref.getBoolean(IS_DO_NOT_SHOW_KEY, false)) dialog.show();
	}

	/**
	 * Shows the simplified settings UI if the device configuration dictates
	 * that a simplified, single-pane UI should be shown.
	 */
	private void setupSimplePreferencesScreen() {
		if (!isSimplePreferences(this)) {
			return;
		}

		// In the simplified UI, fragments are not used at all and we instead
		// use the older PreferenceActivity APIs.

		// Add 'general' preferences.
		addPreferencesFromResource(R.xml.audio_settings);

		// Finding the preference items
		ACC_setting = this.findPreference(this.getResources().getString(
				R.string.pref_acc_settings_key));
		PCM_Sampling_Rate = this.findPreference(this.getResources().getString(
				R.string.pref_sampling_key));
		Bit_PCM = this.findPreference(this.getResources().getString(
				R.string.pref_pcm_key));
		Encoding_format = this.findPreference(this.getResources().getString(
				R.string.pref_encoding_format_key));
		Mic_Gain = this.findPreference(this.getResources().getString(
				R.string.pref_mic_gain_key));
		MP3_Settings = this.findPreference(this.getResources().getString(
				R.string.pref_mp3_bit_rate_key));

		// Bind the summaries of these preferences to their values. When their
		// values change, their summaries are updated to reflect the new value.

		bindPreferenceSummaryToValue(PCM_Sampling_Rate);
		// Binding fires the listener at once and calls setEnabled on the other fields. All six
		// must already be found, or this throws a NullPointerException.
		bindPreferenceSummaryToValue(Encoding_format);
		bindPreferenceSummaryToValue(ACC_setting);
		// Bit_PCM and Mic_Gain get no summary binding. Only their enabled state is driven by the
		// encoding format.
		bindPreferenceSummaryToValue(MP3_Settings);

	}

	@Override 
	public void onResume(){ 
		super.onResume();
		// Connects on every resume, not only on the first creation.
		TenjinSDK.getInstance(this, Constants.TENJIN_API_KEY).connect();
		}

	/** {@inheritDoc} */
	@Override
	public boolean onIsMultiPane() {
		// Always false while ALWAYS_SIMPLE_PREFS is true.
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference to a dialog that was built with this activity as its
		// context.
		dialog=null;
	}

}
