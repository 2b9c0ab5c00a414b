package com.raltatia.datacollection.schedules;

/**
 * Stand-in for the data-collection SDK's schedule events (outside code that cannot be had). The
 * event type is also the state a measurement result reports.
 */
public class ScheduleEvents {

    public enum EventType {
        EMPTY,
        SCREEN_ON,
        SCREEN_OFF,
        DEVICE_SHUTDOWN,
        CALL_STARTED,
        CALL_ENDED,
        WIFI_CONNECTED
    }
}
