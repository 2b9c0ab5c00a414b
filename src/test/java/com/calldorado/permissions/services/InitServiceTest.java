/*
 * Checks that InitService.start only records a service start. Creating and starting the service
 * from that recorded intent must then set serviceStarted and register a ReceiverChain whose filter
 * has the heartbeat action.
 */
package com.calldorado.permissions.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.calldorado.android.ClientConfig;
import com.calldorado.android.actionreceiver.chain.ReceiverChain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class InitServiceTest {

    @Test
    public void startMarksTheServiceStartedAndRegistersTheChain() {
        Application app = RuntimeEnvironment.getApplication();
        InitService.start(app, "test");
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric records started services without running them, so the service is built from
        // the recorded intent and driven through create and one start command by hand.
        Robolectric.buildService(InitService.class, started).create().startCommand(0, 1);

        assertTrue(app.getSharedPreferences(ClientConfig.PREFS, Context.MODE_PRIVATE).getBoolean("serviceStarted", false));
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // The result is ORed across all receivers, so the test passes if any registered
            // ReceiverChain carries the heartbeat action.
            registered |= wrapper.getBroadcastReceiver() instanceof ReceiverChain
                    && wrapper.getIntentFilter().hasAction("com.calldorado.android.intent.HEARTBEAT");
        }
        assertTrue(registered);
    }
}
