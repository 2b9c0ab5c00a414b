/*
 * Drives the start, stop and delete calls on e_2 under Robolectric and checks what they leave
 * behind: dynamic broadcast receivers, one pending JobScheduler job, recorded routine events and
 * stored preferences. Every test begins by resetting the shared RoutineManager event list. Every
 * test ends by calling e_2.c, which the first test expects to remove the receivers and cancel the
 * job, so nothing registered in one test reaches the next.
 */
package com.raltatia.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.a.g_2;
import com.raltatia.datacollection.d.b_2;
import com.raltatia.datacollection.measurements.base.ScreenState;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.ScheduleEvents.EventType;
import com.raltatia.datacollection.utils.SdkPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataCollectionTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The holder's instance is shared by every test in the process, and the assertions compare
        // its whole event list, so it is reset before each test.
        RoutineManager.Holder.INSTANCE.reset();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so receivers or a job left behind by a failed test cannot
        // reach the next one.
        e_2.c(app);
    }

    @Test
    public void startRegistersMonitorsAndSchedulesJobThenStopUndoesThem() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        // the app's manifest receivers for call states stay registered
        Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // This baseline separates dynamic phone-state receivers from static ones: the count must
        // rise after the start and return to this number after the stop.
        int manifestPhoneReceivers = shadowApp.getReceiversForIntent(phoneState).size();
        e_2.a(app, new g_2("configuration"), true);
        JobScheduler jobScheduler = app.getSystemService(JobScheduler.class);
        for (String action : Arrays.asList(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_SHUTDOWN,
                TelephonyManager.ACTION_PHONE_STATE_CHANGED, WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            assertTrue(action, shadowApp.hasReceiverForIntent(new Intent(action)));
        }
        assertTrue(shadowApp.getReceiversForIntent(phoneState).size() > manifestPhoneReceivers);
        // Exactly one job is expected, so a start that scheduled twice, or not at all, fails here.
        assertEquals(1, jobScheduler.getAllPendingJobs().size());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // sendBroadcast only queues delivery on the main looper; idling it runs the receivers
        // before the events are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The list holds only SCREEN_OFF, so registering the receivers and scheduling the job must
        // not record events of their own.
        assertEquals(Arrays.asList(EventType.SCREEN_OFF), RoutineManager.Holder.INSTANCE.events);
        assertEquals(EventType.SCREEN_OFF, ScreenState.getInstance().getState());

        e_2.c(app);
        assertFalse(shadowApp.hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertEquals(manifestPhoneReceivers, shadowApp.getReceiversForIntent(phoneState).size());
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void deleteClearsPreferencesAndReportsTrue() throws Exception {
        e_2.a(app, new g_2("configuration"), false);
        // The same e_2.a(app) call is expected to give true after the start and false after the
        // delete.
        assertTrue(e_2.a(app));
        // A one-element array lets the anonymous callback store a result the test can read,
        // because captured locals must be effectively final.
        final Boolean[] reported = new Boolean[1];
        e_2.a(app, new b_2() {
            @Override
            public void a(boolean success) {
                reported[0] = success;
            }
        });
        // This is read straight after the call, so the callback must already have run; a result
        // delivered later would leave null here.
        assertEquals(Boolean.TRUE, reported[0]);
        assertTrue(SdkPreferences.Holder.INSTANCE.getPreferences().getAll().isEmpty());
        assertFalse(e_2.a(app));
    }
}
