/*
 * Turns a call-ended notification into a CALL_ENDED schedule event, first storing the disconnect
 * cause and message in the shared CallDisconnectInfo object. It registers nothing with the system
 * itself. Starting and stopping it starts and stops PhoneStateReceiver, which
 * PhoneCallStartedReceiver also starts and stops. The one instance is reached through getInstance.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.os.Build;

import com.raltatia.datacollection.measurements.base.CallDisconnectInfo;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.DelegatingMonitor;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.ScheduleEvents;

public class PhoneCallEndedReceiver extends SdkBroadcastReceiver implements Monitor, DelegatingMonitor {

    /**
     * The instance is created when this nested class is first initialised, on the first
     * getInstance call, and the JVM makes that initialisation thread-safe.
     */
    public static final class PhoneCallEndedHolder {
        public static final PhoneCallEndedReceiver instance = new PhoneCallEndedReceiver();
    }

    public static PhoneCallEndedReceiver getInstance() {
        return PhoneCallEndedHolder.instance;
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public String getName() {
        return "PhoneCallEndedReceiver";
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void onEvent(Intent intent) {
        String disconnectMessage;
        String disconnectCause = null;
        // Below API level 21, or with a null intent, both fields are written as null, so a cause
        // left from an earlier call is cleared rather than kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || intent == null) {
            disconnectMessage = null;
        } else {
            disconnectCause = intent.getStringExtra("android.telecom.extra.CALL_DISCONNECT_CAUSE");
            disconnectMessage = intent.getStringExtra("android.telecom.extra.CALL_DISCONNECT_MESSAGE");
        }
        // Both fields are set before the event is dispatched, so routines handling CALL_ENDED read
        // the values for this call.
        CallDisconnectInfo callInfo = CallDisconnectInfo.getInstance();
        callInfo.disconnectCause = disconnectCause;
        callInfo.disconnectMessage = disconnectMessage;
        RoutineService.handleEvent(ScheduleEvents.EventType.CALL_ENDED, null);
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
