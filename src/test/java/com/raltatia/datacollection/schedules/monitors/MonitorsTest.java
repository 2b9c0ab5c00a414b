/*
 * Feeds phone-state and shutdown broadcasts to the monitor receivers and checks the events they
 * pass on and the disconnect details they keep. Each test resets the shared event list first and
 * stops collection afterwards, as the other data-collection tests do.
 */
package com.raltatia.datacollection.schedules.monitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.a.g_2;
import com.raltatia.datacollection.e_2;
import com.raltatia.datacollection.measurements.base.CallDisconnectInfo;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.ScheduleEvents.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RoutineManager.Holder.INSTANCE.reset();
    }

    @After
    public void tearDown() {
        e_2.c(app);
    }

    @Test
    public void callEndingFillsCallDisconnectInfo() throws Exception {
        e_2.a(app, new g_2("configuration"), true);
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        Intent idle = phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // The disconnect extras travel on the IDLE broadcast, so they must be read from the intent
        // that ends the call, not from the OFFHOOK one.
        idle.putExtra("android.telecom.extra.CALL_DISCONNECT_CAUSE", "2");
        idle.putExtra("android.telecom.extra.CALL_DISCONNECT_MESSAGE", "Remote hung up");
        app.sendBroadcast(idle);
        // Both broadcasts are queued, and a single idle delivers them in order, which gives
        // CALL_STARTED before CALL_ENDED.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(EventType.CALL_STARTED, EventType.CALL_ENDED), RoutineManager.Holder.INSTANCE.events);
        assertEquals("2", CallDisconnectInfo.getInstance().disconnectCause);
        assertEquals("Remote hung up", CallDisconnectInfo.getInstance().disconnectMessage);
    }

    @Test
    public void eventsBeforeInitialisationAreDropped() {
        // onReceive is called directly with no start call, so this tests the receiver's own guard
        // rather than whether it is registered.
        ShutdownReceiver.getInstance().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        assertTrue(RoutineManager.Holder.INSTANCE.events.isEmpty());
    }

    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }
}
