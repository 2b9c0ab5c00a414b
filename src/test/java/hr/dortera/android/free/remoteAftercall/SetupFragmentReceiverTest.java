/*
 * Robolectric tests that a SEARCH broadcast makes the app hand Calldorado a record button, and
 * that tapping the button starts CallRecorderService for the overlay's number. buttonFromSearch
 * sends the broadcast, idles the main looper and reads back the view stored in Calldorado's
 * private static field. The permissions granted beforehand decide whether that view holds a
 * button.
 */
package hr.dortera.android.free.remoteAftercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.calldorado.Calldorado;
import com.calldorado.android.ui.views.custom.CalldoradoCustomView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import dortera.callrecording.CallRecorderService;
import dortera.shared.RecordButtonView;

@RunWith(RobolectricTestRunner.class)
public class SetupFragmentReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstTimeDialogIsShown", true).commit();
    }

    @Test
    public void searchGivesCalldoradoTheRecordButtonWhoseTapStartsTheCallRecorder() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CalldoradoCustomView view = buttonFromSearch();
        assertTrue(view instanceof RecordButtonView);
        // the SDK fills in the call its overlay shows
        ReflectionHelpers.setField(view, "phoneNumber", "0911234567");

        ((ViewGroup) view.getRootView()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallRecorderService.class.getName(), started.getComponent().getClassName());
        assertEquals("0911234567", started.getStringExtra("phoneNumber"));
        assertTrue(started.getBooleanExtra("fromCdo", false));
    }

    @Test
    public void buttonStaysHiddenWithoutMicrophonePermission() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // With only storage granted, no child is added to the root at all; a hidden but present
        // child would still be counted.
        assertEquals(0, ((ViewGroup) buttonFromSearch().getRootView()).getChildCount());
    }

    private CalldoradoCustomView buttonFromSearch() {
        app.sendBroadcast(new Intent("com.calldorado.android.intent.SEARCH").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The field is read by reflection because Calldorado offers only a setter. It is null if
        // no receiver called setWicActionCustomView, and callers then fail on getRootView.
        return ReflectionHelpers.getStaticField(Calldorado.class, "wicActionCustomView");
    }
}
