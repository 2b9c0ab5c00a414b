/*
 * Records the screen as off in the shared ScreenState and raises SCREEN_OFF when the system
 * screen-off broadcast arrives. Unlike the call receivers, it registers itself for the broadcast
 * at run time and unregisters from SdkContext.context. The base class flag makes sure unregister
 * follows a matching register.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.SdkContext;
import com.raltatia.datacollection.measurements.base.ScreenState;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.ScheduleEvents;
import com.raltatia.datacollection.utils.ReceiverUtils;

public class ScreenOffReceiver extends SdkBroadcastReceiver implements Monitor {

    public static final class ScreenOffHolder {
        public static final ScreenOffReceiver instance = new ScreenOffReceiver();
    }

    public static ScreenOffReceiver getInstance() {
        return ScreenOffHolder.instance;
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public String getName() {
        return "ScreenOffReceiver";
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void onEvent(Intent intent) {
        // The state is updated before the event goes out, so any routine reacting to SCREEN_OFF
        // already sees the screen as off.
        ScreenState.getInstance().setScreenOn(false);
        RoutineService.handleEvent(ScheduleEvents.EventType.SCREEN_OFF, null);
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void register() {
        // Android delivers ACTION_SCREEN_OFF only to receivers registered at run time, not to ones
        // declared in the manifest.
        ReceiverUtils.registerReceiver(this, Intent.ACTION_SCREEN_OFF);
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void unregister() {
        // Reached only when the base class flag goes from true to false. Unregistering a receiver
        // that was never registered would throw IllegalArgumentException.
        SdkContext.context.unregisterReceiver(this);
    }
}
