/*
 * A PreferenceActivity that borrows an AppCompatDelegate so it can show an AppCompat toolbar as
 * its action bar, forwarding content view, menu, title and lifecycle calls to that delegate. After
 * the delegate's onPostCreate, setupPreferences loads R.xml.general and attaches click handlers by
 * key. One opens RecordingsSettings once storage write permission is held, asking for it first if
 * needed and finishing the request in onRequestPermissionsResult. One opens the Calldorado
 * settings screen, optionally behind an interstitial ad chosen by a Firebase Remote Config flag.
 * One opens a web page, and one calls into Calldorado.
 */
package dortera.shared;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calldorado.Calldorado;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixbenex.ads.commons.MavlInterstitialAd;
import com.tenjin.android.TenjinSDK;

import hr.dortera.android.free.R;

public class SettingsActivity extends PreferenceActivity {

    boolean started = false;
    boolean paused = false;

    /**
     * Shared listener that accepts every change and mirrors it in the summary. For a
     * ListPreference it shows the entry label at the new value's index: values {"0","1"} with
     * entries {"Low","High"} and new value "1" give "High", and a value not in the list gives no
     * summary. For any other preference it shows the value's toString.
     */
    private static Preference.OnPreferenceChangeListener summaryUpdater =
            new Preference.OnPreferenceChangeListener() {


                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    String stringValue = newValue.toString();

                    if (preference instanceof ListPreference) {

                        ListPreference listPreference = (ListPreference) preference;

                        int prefIndex = listPreference.findIndexOfValue(stringValue);

                        preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);

                    } else {

                        preference.setSummary(stringValue);

                    }

                    return true;

                }

            };

    /**
     * Created on first use by getDelegate, with no callback, and shared by all the overrides
     * below.
     */
    private androidx.appcompat.app.AppCompatDelegate delegate;

    /**
     * Layers the settings style over the base theme with force true, so its attributes replace
     * those already set; this runs on every getTheme call.
     */
    @Override
    public Resources.Theme getTheme() {

        Resources.Theme theme = super.getTheme();
        theme.applyStyle(R.style.AppThemeSettings, true);

        return theme;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppCompat requires installViewFactory before super.onCreate, so that its view factory is
        // in place before any view is inflated.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        getDelegate().onPostCreate(savedInstanceState);
        super.onPostCreate(savedInstanceState);
        // Preferences are added before setContentView installs layout_preferences. The toolbar
        // lookup must follow setContentView because that layout supplies the view, and
        // getSupportActionBar returns a bar only after setSupportActionBar.
        setupPreferences();

        setContentView(R.layout.layout_preferences);
        setSupportActionBar((Toolbar) findViewById(com.calldorado.optin.R.id.toolbar));
        // The title is wrapped in an HTML font tag so that it renders white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.action_settings) + "</font>"));
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Connects the TenjinSDK instance on every resume.
        TenjinSDK instance = TenjinSDK.getInstance(this, "YOUR_TENJIN_API_KEY");
        instance.connect();

    }

    /**
     * Converts with the system display density and truncates: 70 dp at density 2.75 is 192.5,
     * giving 192.
     */
    public static int dpToPx(int dp) {

        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry is examined. The request in setupPreferences asks for this one
        // permission alone, with request code 1, and the code is not checked here. An
        // interrupted request delivers no entries and changes nothing.
        if (permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // grantResults[0] is the result for permissions[0].
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                // After a denial with no rationale to show, as when the user chose not to be asked
                // again, the permission can only be changed in system settings. The dialog
                // therefore offers the app's details screen, and declining closes this activity.
                // Otherwise a toast 70 dp above the bottom explains the need.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(SettingsActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    PermissionDialogs.showPermissionSettingsDialog(SettingsActivity.this, new PermissionDialogs.PermissionDialogListener() {
                        @Override
                        public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                            Intent intent = new Intent();

                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }

                        @Override
                        public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
                            PermissionDialogs.dismissIfSafe(dialog);
                            finish();
                        }
                    });

                } else {
                    Toast toast = Toast.makeText(this, R.string.permission_storage_toast_load, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, dpToPx(70));
                    toast.show();
                }
            } else {

                Intent recordingsSettingsIntent = new Intent(SettingsActivity.this, RecordingsSettings.class);
                startActivity(recordingsSettingsIntent);
            }
        }
    }

    private void setupPreferences() {

        if (!canSetupPreferences(this)) return;

        addPreferencesFromResource(R.xml.general);

        // Each key must exist in R.xml.general, since findPreference's result is used without a
        // null check.
        findPreference("recordings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                String[] mPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1; the answer arrives in onRequestPermissionsResult, which
                    // opens RecordingsSettings when the permission is granted.
                    ActivityCompat.requestPermissions(SettingsActivity.this, mPermission, 1);
                } else {
                    Intent recordingsSettingsIntent = new Intent(SettingsActivity.this, RecordingsSettings.class);
                    startActivity(recordingsSettingsIntent);
                }

                // Unlike the other handlers this returns false, which lets the framework go on
                // with its default click handling for the preference.
                return false;
            }
        });

        findPreference("call").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // When the remote flag is true, showInterstitial decides: a ready ad is shown
                // instead of the screen, otherwise the same settings screen opens.
                if (FirebaseRemoteConfig.getInstance().getBoolean("USE_MAVLINK_ADS")) {
                    showInterstitial();
                } else {
                    Log.d ("SettingsActivity", "CDO settings activated1");
                    Intent intent = new Intent(getApplicationContext(), com.calldorado.android.ui.SettingsActivity.class);
                    // The screen opens in a new task and is left out of recents, and an existing
                    // instance has the activities above it cleared.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                }



                return true;
            }
        });

        findPreference("terms").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse("https://publisher.example/general-terms-conditions/"));
                startActivity(i);

                return true;
            }
        });


        findPreference("last_aftercall").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Any exception from the call is caught and dropped, so a failure leaves this
                // screen as it is.
                try{
                    Log.d ("SettingsActivity", "show last aftercall triggered");
                    Calldorado.b(SettingsActivity.this);
                }catch (Exception e){
                }


                return true;
            }
        });

    }

    private static boolean canSetupPreferences(Context context){

        return true;

    }

    @Override
    protected void onPause() {

        super.onPause();

        paused = true;

    }

    /**
     * From here down, the overrides hand action bar, menu inflation, content view, title,
     * configuration and lifecycle calls to the delegate, which is what makes the AppCompat toolbar
     * work on a plain PreferenceActivity.
     */
    public androidx.appcompat.app.ActionBar getSupportActionBar() {

        return getDelegate().getSupportActionBar();

    }

    public void setSupportActionBar(Toolbar toolbar) {

        getDelegate().setSupportActionBar(toolbar);

    }

    @Override
    public MenuInflater getMenuInflater() {

        return getDelegate().getMenuInflater();

    }

    @Override
    public void setContentView(int layoutResID) {



        getDelegate().setContentView(layoutResID);

    }

    @Override
    public void setContentView(View view) {

        getDelegate().setContentView(view);

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

        getDelegate().setContentView(view, params);

    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {

        getDelegate().addContentView(view, params);

    }

    @Override
    protected void onPostResume() {

        super.onPostResume();

        getDelegate().onPostResume();

    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {

        super.onTitleChanged(title, color);

        getDelegate().setTitle(title);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        getDelegate().onConfigurationChanged(newConfig);

    }

    @Override
    protected void onStop() {

        super.onStop();

        getDelegate().onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any loaded interstitial and drops the reference.
        getDelegate().onDestroy();
        if(interstitialAd != null)
            interstitialAd.destroyAd();
        interstitialAd = null;
    }

    @Override
    public void invalidateOptionsMenu() {

        getDelegate().invalidateOptionsMenu();

    }

    private androidx.appcompat.app.AppCompatDelegate getDelegate() {

        // Built lazily on the first call, which is the first line of onCreate, so every later call
        // sees the same instance.
        if (delegate == null) delegate = androidx.appcompat.app.AppCompatDelegate.create(this, null);

        return delegate;

    }

    MavlInterstitialAd interstitialAd;
    /**
     * Shows the interstitial only when one is loaded and ready, and leaves the settings screen
     * unopened in that case. Otherwise it opens the settings screen with the same flags as the
     * direct path.
     */
    public void showInterstitial(){
        Log.d ("SettingsActivity", "show interstitial ads");
       if(interstitialAd != null && interstitialAd.isReady()){
           interstitialAd.show();
       }
       else {
           Log.d ("SettingsActivity", "interstitial ads not ready, skip");
           Intent intent = new Intent(getApplicationContext(), com.calldorado.android.ui.SettingsActivity.class);
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
           startActivity(intent);
       }
    }

}
