/*
 * Checks, under Robolectric, how the app handles its own package being replaced. Each test stores
 * a pair of condition answers through Calldorado.b, delivers ACTION_MY_PACKAGE_REPLACED and drains
 * the main looper. It then reads the opt-in's PreferencesManager flags, the default preferences
 * and the partner-side state. setUp starts every test from OptinDriver.freshProcess with the
 * application context, and tearDown passes that same application to e_2.c.
 */
package dortera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinDriver;
import com.calldorado.optin.PreferencesManager;
import com.raltatia.datacollection.e_2;
import com.raltatia.datacollection.utils.SdkUtils;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app-update broadcast: Calldorado's accepted conditions go to the opt-in's flags, and the
 * partners start when the user accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeReceiverTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        OptinDriver.freshProcess();
        app = RuntimeEnvironment.getApplication();
        SdkUtils.updateContext(app);
    }

    @After
    public void tearDown() {
        e_2.c(app);
    }

    /**
     * Both conditions go into the map on every call, so a false answer is stored as false rather
     * than left out. The broadcast is handled only when the main looper is idled, which is why the
     * assertions can follow at once.
     */
    private void upgrade(boolean eula, boolean privacyPolicy) {
        HashMap<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, eula);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, privacyPolicy);
        Calldorado.b(app, conditions);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateCopiesTheAcceptedConditionsAndStartsThePartners() {
        upgrade(true, true);
        // When both answers are true, both opt-in flags, the default-preferences accepted_key, a
        // SCREEN_OFF receiver and the collection_enabled flag in its own preferences file must all
        // be set.
        PreferencesManager preferences = PreferencesManager.getInstance(app);
        assertTrue(preferences.isEulaAccepted() && preferences.isPpAccepted());
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(defaults.getBoolean("accepted_key", false));
        assertTrue(e_2.a(app));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(app.getSharedPreferences("cuebiq_sdk", 0).getBoolean("collection_enabled", false));
    }

    @Test
    public void privacyPolicyFlagLeavesTheEulaFlagAndStartsNothingUnaccepted() {
        upgrade(true, false);
        PreferencesManager preferences = PreferencesManager.getInstance(app);
        assertTrue(preferences.isEulaAccepted());
        assertFalse(preferences.isPpAccepted());
        // This uses contains rather than getBoolean because a partial acceptance must not write
        // accepted_key at all, not even as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("accepted_key"));
        assertFalse(e_2.a(app));
    }
}
