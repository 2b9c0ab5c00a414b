package com.raltatia.datacollection.measurements.base;

/**
 * Interface dedicated to provide location data to a client.
 * An instance needs to support listening to location updates as well as pulling location on demand.
 */

public interface LocationProvider {

    /**
     * Checks if the location is enabled.
     *
     * @return true if it is enabled
     */
    boolean isEnabled();

    /**
     * Add a listener which will be notified when location is changed.
     *
     * @param listener listener to add
     */
    void addListener(LocationListener listener);

    /**
     * Remove a registered location listener.
     *
     * @param listener listener to remove
     */
    void removeListener(LocationListener listener);

    /**
     * Get the latest available location. It may be outdated so checking for its validity is
     * recommended.
     *
     * @return the latest available location, can be null
     */
    TimeFixedLocation getLocation();
}
