/*
 * Tests the settings hub reached from MainActivity's action bar and the screens behind its keys.
 * click() and press() are shared with other tests in this package. click() taps a preference's row
 * in a PreferenceActivity and press() taps a button of the latest dialog. Both idle the main
 * looper, so any dialog or started activity is in place before the caller checks it. clickKey
 * pairs a click with reading the next started activity, which is null when the key starts nothing.
 */
package dortera.shared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dortera.AppHost;
import dortera.MainActivity;
import hr.dortera.android.free.R;

/**
 * The settings hub from the main screen's action bar, its keys, and the recording settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Clicks a preference in its screen's list, as a tap on its row does. */
    static void click(PreferenceActivity activity, Preference preference) {
        // Rows are matched by object identity against the preference, so it must come from this
        // activity's own hierarchy. A missing row fails the test with the preference's key.
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                activity.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("not listed: " + preference.getKey());
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent clickKey(PreferenceActivity activity, String key) {
        click(activity, activity.findPreference(key));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void actionBarOpensTheHubAndEachKeyReachesItsScreen() {
        AppHost.startServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the opt-in, started on every start
        shadowOf(main).getNextStartedActivity();
        // The menu is built by hand and its first item invoked, which must start SettingsActivity.
        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Intent hub = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), hub.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, hub).setup().get();
        // Storage is granted before the recordings key is clicked, so it opens RecordingsSettings
        // straight away instead of asking. The next test covers the asking path.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(RecordingsSettings.class.getName(), clickKey(settings, "recordings").getComponent().getClassName());
        assertEquals(com.calldorado.android.ui.SettingsActivity.class.getName(),
                clickKey(settings, "call").getComponent().getClassName());
        Intent terms = clickKey(settings, "terms");
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https", terms.getData().getScheme());
        assertNull(clickKey(settings, "last_aftercall"));
    }

    @Test
    public void recordingsAsksForStorageAndAPermanentDenialOffersTheAppSettings() {
        // Without a grant, clicking recordings requests WRITE_EXTERNAL_STORAGE alone. Each result
        // is then fed back by hand to walk the empty, granted and denied answers.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickKey(settings, "recordings");
        String[] asked = shadowOf(settings).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // an interrupted request comes back empty
        settings.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(shadowOf(settings).getNextStartedActivity());

        settings.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(RecordingsSettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // A denial shows a dialog. Its positive button opens this package's system app-details
        // screen, and after a second denial its negative button finishes the settings screen.
        settings.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        press(AlertDialog.BUTTON_POSITIVE);
        Intent appSettings = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:" + settings.getPackageName(), appSettings.getData().toString());

        settings.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void gainPreferenceStoresWhatItsDialogShows() {
        RecordingsSettings screen = Robolectric.buildActivity(RecordingsSettings.class).setup().get();
        String key = screen.getString(R.string.pref_mic_gain_key);
        click(screen, screen.findPreference(key));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.seek_bar);
        TextView shown = dialog.findViewById(R.id.text_progress);
        // -50..50 in tenths on a bar of 0..100, starting at the default 10
        assertEquals(100, bar.getMax());
        assertEquals(60, bar.getProgress());

        // Progress maps to a value of progress − 50 tenths. 75 gives 25, shown as 2.5x and stored
        // as the int 25, and the default 10 sits at progress 60.
        bar.setProgress(75);
        assertEquals("2.5x", shown.getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(25, PreferenceManager.getDefaultSharedPreferences(screen).getInt(key, 0));

        // the lowest value leaves the bar at 0, and the dialog still shows it
        click(screen, screen.findPreference(key));
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar)).setProgress(0);
        press(AlertDialog.BUTTON_POSITIVE);
        click(screen, screen.findPreference(key));
        assertEquals("-5.0x", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_progress)).getText().toString());
    }
}
