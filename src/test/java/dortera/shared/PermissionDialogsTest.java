/*
 * Shows each of PermissionDialogs' four dialogs twice on a plain activity and records which
 * listener callback fired. The first time it presses the positive button, the second time the
 * negative one. The Show interface lets the four static methods be held in one array as method
 * references and looped over.
 */
package dortera.shared;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each permission dialog hands its buttons to its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {

    private interface Show {
        void show(Activity activity, PermissionDialogs.PermissionDialogListener listener);
    }

    @Test
    public void eachDialogsButtonsReachItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        PermissionDialogs.PermissionDialogListener listener = new PermissionDialogs.PermissionDialogListener() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // The appended flag is true only when the dialog handed to the callback is the one
                // shown last.
                calls.add("positive " + (dialog == ShadowDialog.getLatestDialog()));
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                calls.add("negative " + (dialog == ShadowDialog.getLatestDialog()));
            }
        };
        Show[] dialogs = {PermissionDialogs::showPhonePermissionDialog, PermissionDialogs::showMicPermissionDialog,
                PermissionDialogs::showUnifiedPermissionDialog, PermissionDialogs::showPermissionSettingsDialog};
        for (Show dialog : dialogs) {
            dialog.show(activity, listener);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            SettingsActivityTest.press(AlertDialog.BUTTON_POSITIVE);
            dialog.show(activity, listener);
            SettingsActivityTest.press(AlertDialog.BUTTON_NEGATIVE);
        }
        // The expected list holds one positive then one negative call per dialog, in array order.
        // A swapped, missing or extra callback therefore fails the list comparison.
        List<String> expected = new ArrayList<>();
        for (Show ignored : dialogs) {
            expected.add("positive true");
            expected.add("negative true");
        }
        assertEquals(expected, calls);
    }
}
