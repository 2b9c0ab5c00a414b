package com.raltatia.datacollection.measurements.base;

/**
 * Listener for receiving location updates.
 */

public interface LocationListener {

    /**
     * Called when location is changed.
     *
     * @param newLocation the new location object which replaced the old one
     */
    void onLocationChanged(TimeFixedLocation newLocation);
}
