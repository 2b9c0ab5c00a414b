/*
 * Robolectric tests that drive MainActivity, ThirdPartyManager.runThirdParties or
 * ThirdPartyDataCleaner, then read back Android state to see which partners were started or
 * stopped. Each test starts from setUp, which clears the opt-in flag, takes the Robolectric
 * application and starts AppHost services. Each test ends in tearDown, which calls e_2.c and stops
 * those services. The data-collection SDK counts as collecting only when two signals hold
 * together. Cuebiq is judged from its cuebiq_sdk preferences. Acceptance is given by writing
 * accepted_key into the default preferences before the code under test runs.
 */
package dortera.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinDriver;
import com.calldorado.util.third_party.ThirdPartyListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.raltatia.datacollection.e_2;
import com.raltatia.datacollection.utils.SdkPreferences;
import com.raltatia.datacollection.utils.SdkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dortera.AppHost;
import dortera.MainActivity;
import hr.dortera.android.free.R;

/**
 * The partners as the app runs them: the remote flags fetched at start, the data-collection SDK
 * and Cuebiq started or stopped by them and the user's acceptance, and the SDK's delete-my-data.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartiesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        OptinDriver.freshProcess();
        // OptinApi.optinActive is a static field, so it is cleared before every test; otherwise a
        // value left by one test would carry into the next in the same JVM.
        OptinApi.optinActive = false;
        app = RuntimeEnvironment.getApplication();
        SdkUtils.updateContext(app);
        AppHost.startServices();
    }

    @After
    public void tearDown() throws Exception {
        e_2.c(app);
        AppHost.stopServices();
    }

    private SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private SharedPreferences cuebiq() {
        return app.getSharedPreferences("cuebiq_sdk", Context.MODE_PRIVATE);
    }

    /**
     * True only when both hold: a receiver is registered for ACTION_SCREEN_OFF and exactly one job
     * is pending. A stray extra job, or a receiver left without its job, reads as not collecting.
     */
    private boolean sdkCollecting() {
        return shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF))
                && app.getSystemService(JobScheduler.class).getAllPendingJobs().size() == 1;
    }

    private void start() throws Exception {
        // setup() drives the activity through create, start and resume, so whatever the app does
        // at launch has been started before AppHost.settle is called.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle(100);
    }

    @Test
    public void fetchAtStartStartsTheSdkWhenAcceptedAndStopsItWhenNot() throws Exception {
        defaults().edit().putBoolean("accepted_key", true).commit();
        start();
        assertTrue(e_2.a(app));
        assertTrue(sdkCollecting());
        // The default false makes this pass only when the key was stored as true; an absent key
        // fails.
        assertTrue(cuebiq().getBoolean("collection_enabled", false));
        assertEquals("0,1,3", defaults().getString("reoptin_days", null));
        assertEquals("9-11", defaults().getString("reoptin_hours_interval", null));

        // The second launch runs in the same test, so everything the first launch wrote is still
        // in place. Only accepted_key changes, and the asserts below require the refusal to undo
        // what the first launch set up.
        defaults().edit().putBoolean("accepted_key", false).commit();
        start();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
        // Default true here means both keys must have been written as false; a launch that left
        // them untouched would fail.
        assertFalse(cuebiq().getBoolean("collection_enabled", true));
        assertFalse(cuebiq().getBoolean("consent_granted", true));
    }

    @Test
    public void aFirstStartStartsTheSdkOnceTheOptinReturnsAccepted() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle(100);
        assertFalse(sdkCollecting());

        // The opt-in stores the acceptance, then the app is back on top.
        defaults().edit().putBoolean("accepted_key", true).commit();
        // pause().resume() on the same controller stands for returning from the opt-in screen.
        // Collection is expected to begin through this resume alone, with no new launch.
        main.pause().resume();
        AppHost.settle(100);
        assertTrue(sdkCollecting());
    }

    @Test
    public void cuebiqGetsTheConsentFlowAndTextTheOptinShowed() {
        defaults().edit().putBoolean("accepted_key", true).putInt("flow_key", 1).commit();
        ThirdPartyManager.runThirdParties(app, "test");
        assertTrue(cuebiq().getBoolean("initialized", false));
        assertTrue(cuebiq().getBoolean("collection_enabled", false));
        assertTrue(cuebiq().getBoolean("consent_granted", false));
        // With flow_key 1 the expected flow name is EXPANSION_NOTICE. The consent text must equal
        // what OptinApi.getConsentBodyText gives for the same context.
        assertEquals("EXPANSION_NOTICE", cuebiq().getString("consent_flow", null));
        assertEquals(OptinApi.getConsentBodyText(app), cuebiq().getString("consent_text", null));
    }

    @Test
    public void eachPartnerFollowsItsOwnRemoteSwitch() throws Exception {
        // Only Cuebiq's switch is turned off, yet the data-collection SDK must still collect, so
        // the two switches are read separately.
        FirebaseRemoteConfig.getInstance().serve("cu_enabled", "false");
        defaults().edit().putBoolean("accepted_key", true).commit();
        start();
        assertTrue(sdkCollecting());
        assertFalse(cuebiq().getBoolean("initialized", false));
        assertFalse(cuebiq().getBoolean("collection_enabled", true));
    }

    @Test
    public void cleanerDeletesTheDataStopsCollectionAndReportsDone() {
        defaults().edit().putBoolean("accepted_key", true).commit();
        ThirdPartyManager.runThirdParties(app, "test");
        assertTrue(sdkCollecting());

        final List<String> outcome = new ArrayList<>();
        new ThirdPartyDataCleaner().doCleaningWork(app, new ThirdPartyListener() {
            @Override
            public void onAllDone() {
                outcome.add("done");
            }

            @Override
            public void onAllFail() {
                outcome.add("fail");
            }
        });
        // The list is read as soon as doCleaningWork returns, on the same thread. It passes only
        // if the listener was called before that return, exactly once and with onAllDone; a fail
        // or a second call changes the list.
        assertEquals(Arrays.asList("done"), outcome);
        assertTrue(SdkPreferences.Holder.INSTANCE.getPreferences().getAll().isEmpty());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
        assertFalse(cuebiq().getBoolean("consent_granted", true));
        // After cleaning, Cuebiq's flow is SETTINGS and its text is the app's delete-data string,
        // whatever consent values the start had stored.
        assertEquals("SETTINGS", cuebiq().getString("consent_flow", null));
        assertEquals(app.getString(R.string.cdo_delete_data_string), cuebiq().getString("consent_text", null));
    }
}
