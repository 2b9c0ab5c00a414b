package com.raltatia.datacollection.schedules;

/**
 * Stand-in for the data-collection SDK's monitor interface (outside code that cannot be had): a
 * source of events that can be started and stopped.
 */
public interface Monitor {

    void startMonitoring();

    void stopMonitoring();
}
