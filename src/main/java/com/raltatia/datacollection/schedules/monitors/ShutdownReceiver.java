/*
 * On the device shutdown broadcast, persists an is_device_shutting_down flag and then raises
 * DEVICE_SHUTDOWN. It registers for ACTION_SHUTDOWN at run time through ReceiverUtils and
 * unregisters from SdkContext.context, paired by the base class flag.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.SdkContext;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.ScheduleEvents;
import com.raltatia.datacollection.utils.ReceiverUtils;
import com.raltatia.datacollection.utils.SdkPreferences;

public class ShutdownReceiver extends SdkBroadcastReceiver implements Monitor {

    public static final class ShutdownHolder {
        public static final ShutdownReceiver instance = new ShutdownReceiver();
    }

    public static ShutdownReceiver getInstance() {
        return ShutdownHolder.instance;
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public String getName() {
        return "ShutdownReceiver";
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void onEvent(Intent intent) {
        // The preference is written only when a context exists, but the event is raised either
        // way. apply updates memory at once and writes to disk in the background.
        if (SdkContext.context != null) {
            SdkPreferences.Holder.INSTANCE.getPreferences().edit().putBoolean("is_device_shutting_down", true).apply();
        }
        RoutineService.handleEvent(ScheduleEvents.EventType.DEVICE_SHUTDOWN, null);
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void register() {
        // The registration lasts only while the process is alive, so the shutdown broadcast is
        // caught only if monitoring started in this process.
        ReceiverUtils.registerReceiver(this, Intent.ACTION_SHUTDOWN);
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void unregister() {
        // Called only after register, as the base class guarantees.
        SdkContext.context.unregisterReceiver(this);
    }
}
