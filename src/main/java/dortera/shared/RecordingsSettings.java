package dortera.shared;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.tenjin.android.TenjinSDK;

import hr.dortera.android.free.R;

/**
 * PreferenceActivity that routes content-view, action bar, menu and lifecycle calls through the
 * object from getDelegate(), so it can show a Toolbar as its action bar.
 */
public class RecordingsSettings extends PreferenceActivity{
    private static boolean enabled = true;
    private androidx.appcompat.app.AppCompatDelegate delegate;
    /**
     * Set on every loadPreferences and public and static, so other classes can reach it.
     */
    public static Preference locationPreference;

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #summaryListener
     */
    private static void bindSummary(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryListener);

        // Trigger the listener immediately with the preference's
        // current value.
        summaryListener.onPreferenceChange(
                preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // A value that is not in the list gives -1, which clears the summary.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the new value be saved.
            return true;
        }
    };

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        // force=true lets this style override the same attributes in the base theme.
        theme.applyStyle(R.style.AppThemeSettings, true);
        return theme;
    }



    /**
     * The preferences and the layout are set here, after onCreate. The layout must contain the
     * toolbar id looked up below.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);

        super.onPostCreate(savedInstanceState);
        loadPreferences();
        setContentView(R.layout.layout_preferences);
        Toolbar toolbar = (Toolbar) findViewById(com.calldorado.optin.R.id.toolbar);
        setSupportActionBar(toolbar);
       // The title is wrapped in a white font tag so it shows in white on the toolbar.
       getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.title_activity_recordings) + "</font>"));
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

    }

    @Override
    public void onResume() {
        super.onResume();
        TenjinSDK tenjin = TenjinSDK.getInstance(this, "YOUR_TENJIN_API_KEY");
        tenjin.connect();
    }

    private void loadPreferences() {
        // canLoadPreferences always returns true, so the preferences always load.
        if (!canLoadPreferences(this)) return;

        addPreferencesFromResource(R.xml.recordings_settings);
        locationPreference = findPreference(getResources().getString(R.string.pref_location_key));
        bindSummary(locationPreference);

    }

    private static boolean canLoadPreferences(Context context) {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    public androidx.appcompat.app.ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    public void setContentView(int layoutResId) {
        getDelegate().setContentView(layoutResId);
    }

    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }


    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    /**
     * Created lazily; the first call from onCreate creates it, and later calls reuse it.
     */
    private androidx.appcompat.app.AppCompatDelegate getDelegate() {
        if (this.delegate == null) {
            this.delegate = androidx.appcompat.app.AppCompatDelegate.create(this, null);
        }

        return this.delegate;
    }

}
