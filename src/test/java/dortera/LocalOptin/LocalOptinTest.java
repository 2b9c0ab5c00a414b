/*
 * Walks an opt-in activity through a whole run: both terms accepted, then each permission request
 * in turn with its explanation activity, popup or overlay hint, through to the finish and the
 * stored acceptance of both conditions. After each action the driver's frames call runs before the
 * next check, and answer delivers the permission result the test chose.
 */
package dortera.LocalOptin;

import static com.calldorado.optin.OptinDriver.answer;
import static com.calldorado.optin.OptinDriver.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calldorado.Calldorado;

import net.igenius.customcheckbox.CustomCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import hr.dortera.android.free.R;

@RunWith(RobolectricTestRunner.class)
public class LocalOptinTest {

    @Test
    public void eeaUserAcceptsBothTermsAndWalksThePermissionsWithTheirExplanations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SIM country is set before the activity is built, so the activity sees it from its
        // first setup.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        Optin optin = Robolectric.buildActivity(Optin.class).setup().get();
        frames(optin);

        ((CustomCheckBox) optin.findViewById(R.id.privacy_policy_cb)).setChecked(true, true);
        optin.findViewById(R.id.end_user_tv).performClick();
        optin.findViewById(R.id.button).performClick();
        // This is checked before frames runs, so the button must be disabled inside the click
        // itself, not by posted work.
        assertFalse("a second tap would start the permissions again", optin.findViewById(R.id.button).isEnabled());
        frames(optin);
        // Phone state is asked for first; each later check reads only the newest request, so what
        // these checks prove is the order of the requests.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(optin).getLastRequestedPermission().requestedPermissions[0]);
        // The request comes with a started explanation activity; building it from that same intent
        // shows which text it was given.
        Intent bubble = shadowOf(optin).getNextStartedActivity();
        assertEquals(PermissionOverlayActivity.class.getName(), bubble.getComponent().getClassName());
        PermissionOverlayActivity explanation = Robolectric.buildActivity(PermissionOverlayActivity.class, bubble).setup().get();
        frames(explanation);
        assertEquals(app.getString(R.string.optin_local_phone_explanation),
                ((TextView) explanation.findViewById(R.id.tv_explanation)).getText().toString());

        // The phone request is granted, and contacts is asked for next.
        answer(optin, true);
        frames(optin);
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(optin).getLastRequestedPermission().requestedPermissions[0]);
        // A denial does not end the walk: location follows, behind a popup whose continue button
        // makes the request.
        answer(optin, false);
        frames(optin);
        PopupWindow locationPopup = shadowOf(app).getLatestPopupWindow();
        assertTrue(locationPopup.isShowing());
        locationPopup.getContentView().findViewById(R.id.continue_button).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(optin).getLastRequestedPermission().requestedPermissions[0]);
        answer(optin, true);
        frames(optin);

        // With the runtime permissions done, two activities are started for a result in order: the
        // hint first, then the overlay settings screen.
        Intent hint = shadowOf(optin).getNextStartedActivityForResult().intent;
        assertEquals(OverlayOverlay.class.getName(), hint.getComponent().getClassName());
        ActivityController<OverlayOverlay> overlay = Robolectric.buildActivity(OverlayOverlay.class, hint).setup();
        // The thread is found while the hint is still open; the lifecycle calls that follow must
        // end it within the one-second join.
        Thread animationLoop = overlayAnimationLoop();
        overlay.pause().stop().destroy();
        animationLoop.join(1000);
        assertFalse("the closed hint still restarts its animation", animationLoop.isAlive());
        Intent overlaySettings = shadowOf(optin).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());
        // Declining the overlay setting still finishes the opt-in.
        shadowOf(optin).receiveResult(overlaySettings, Activity.RESULT_CANCELED, null);
        assertTrue(optin.isFinishing());
        // The map is read back after the finish, so both acceptances must already be stored.
        Map<Calldorado.Condition, Boolean> accepted = Calldorado.a(app);
        assertTrue(accepted.get(Calldorado.Condition.EULA) && accepted.get(Calldorado.Condition.PRIVACY_POLICY));
    }

    /** The thread that restarts the overlay hint's animation, once it runs. */
    private static Thread overlayAnimationLoop() throws InterruptedException {
        // Polls up to 50 times at 20 ms, about one second, for a thread whose stack has a frame in
        // a nested or anonymous class of OverlayOverlay, since that thread cannot be reached any
        // other way.
        for (int tries = 0; tries < 50; tries++) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith(OverlayOverlay.class.getName() + "$")) {
                        return thread.getKey();
                    }
                }
            }
            Thread.sleep(20);
        }
        // Failing here tells a hint that never started its loop apart from one whose loop will not
        // stop.
        throw new AssertionError("no animation loop");
    }
}
