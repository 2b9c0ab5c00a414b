package com.raltatia.datacollection.measurements.base;

/**
 * Listener receiving a time value.
 */
public interface ElapsedListener {

    /**
     * Receives the interval as a long. Its unit is whatever the caller passes.
     */
    void onElapsed(long interval);
}
