package com.raltatia.datacollection.measurements.base;

import android.os.SystemClock;

/**
 * Utils class for location data processing.
 */
public final class LocationUtils {

    /**
     * Check if a supplied location is considered recent compared to the supplied time window.
     *
     * @param location                the {@code TimeFixedLocation} instance to check
     * @param referenceTimeMillis     the age of considered recent data
     * @return if the location is recent
     */
    public static boolean isRecentLocation(TimeFixedLocation location, long referenceTimeMillis) {
        // Null counts as not recent. Age is taken from elapsedRealtime, so wall-clock changes
        // don't affect it. An age equal to the limit is not recent, e.g. 60000 old with a 60000
        // limit gives false.
        boolean isRecent = location != null
                && SystemClock.elapsedRealtime() - location.elapsedRealtime < referenceTimeMillis;
        String message = "isRecentLocation() returned: " + isRecent;
        return isRecent;
    }
}
