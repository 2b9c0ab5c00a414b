/*
 * Mirror of ScreenOffReceiver: on the screen-on broadcast it marks ScreenState as on and then
 * raises SCREEN_ON. It registers for ACTION_SCREEN_ON at run time and unregisters through
 * SdkContext.context. The start and stop calls in the base class keep those two paired.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.SdkContext;
import com.raltatia.datacollection.measurements.base.ScreenState;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.ScheduleEvents;
import com.raltatia.datacollection.utils.ReceiverUtils;

public class ScreenOnReceiver extends SdkBroadcastReceiver implements Monitor {

    public static final class ScreenOnHolder {
        public static final ScreenOnReceiver instance = new ScreenOnReceiver();
    }

    public static ScreenOnReceiver getInstance() {
        return ScreenOnHolder.instance;
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public String getName() {
        return "ScreenOnReceiver";
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void onEvent(Intent intent) {
        // Set before dispatch, so SCREEN_ON handlers already read the screen as on.
        ScreenState.getInstance().setScreenOn(true);
        RoutineService.handleEvent(ScheduleEvents.EventType.SCREEN_ON, null);
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void register() {
        // Screen-on broadcasts reach only receivers registered while the app runs, so a manifest
        // entry would not do.
        ReceiverUtils.registerReceiver(this, Intent.ACTION_SCREEN_ON);
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void unregister() {
        // Runs only after a successful register, because stopMonitoring calls it only when the
        // flag was true.
        SdkContext.context.unregisterReceiver(this);
    }
}
