/*
 * Raises WIFI_CONNECTED each time onEvent runs and reads nothing from the intent. Starting and
 * stopping it starts and stops the WifiChangeReceiver singleton rather than registering with the
 * system.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.DelegatingMonitor;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.ScheduleEvents;

public class WifiConnectedReceiver extends SdkBroadcastReceiver implements Monitor, DelegatingMonitor {

    public static final class WifiConnectedHolder {
        public static final WifiConnectedReceiver instance = new WifiConnectedReceiver();
    }

    public static WifiConnectedReceiver getInstance() {
        return WifiConnectedHolder.instance;
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public String getName() {
        return "WifiConnectedReceiver";
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void onEvent(Intent intent) {
        // The intent is not inspected, so each call raises the event.
        RoutineService.handleEvent(ScheduleEvents.EventType.WIFI_CONNECTED, null);
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void register() {
        // Starting goes through WifiChangeReceiver's own startMonitoring.
        WifiChangeReceiver.getInstance().startMonitoring();
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void unregister() {
        WifiChangeReceiver.getInstance().stopMonitoring();
    }
}
