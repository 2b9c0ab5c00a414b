/*
 * Raises a CALL_STARTED schedule event each time onEvent runs, taking nothing from the intent.
 * Like PhoneCallEndedReceiver, it registers nothing itself. It starts and stops the
 * PhoneStateReceiver singleton, so monitoring either call receiver turns that receiver on.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.DelegatingMonitor;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.ScheduleEvents;

public class PhoneCallStartedReceiver extends SdkBroadcastReceiver implements Monitor, DelegatingMonitor {

    /**
     * Created once, on the first getInstance call, through class initialisation.
     */
    public static final class PhoneCallStartedHolder {
        public static final PhoneCallStartedReceiver instance = new PhoneCallStartedReceiver();
    }

    public static PhoneCallStartedReceiver getInstance() {
        return PhoneCallStartedHolder.instance;
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public String getName() {
        return "PhoneCallStartedReceive";
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void onEvent(Intent intent) {
        // The intent is ignored, and null goes as the event's second argument.
        RoutineService.handleEvent(ScheduleEvents.EventType.CALL_STARTED, null);
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void register() {
        PhoneStateReceiver.getInstance().startMonitoring();
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void unregister() {
        PhoneStateReceiver.getInstance().stopMonitoring();
    }
}
