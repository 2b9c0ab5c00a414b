/*
 * Holds two location flags, balanced-power mode and location enabled, as AtomicBoolean values that
 * both start false; toString labels them with an m prefix.
 */
package com.raltatia.datacollection.measurements.base;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationSettings {
    public AtomicBoolean balancePowerEnabled;
    public AtomicBoolean locationEnabled;

    public LocationSettings() {
        balancePowerEnabled = new AtomicBoolean(false);
        locationEnabled = new AtomicBoolean(false);
    }

    @Override
    public String toString() {
        return "LocationSettings{" +
                "mBalancePowerEnabled=" + balancePowerEnabled +
                ", mLocationEnabled=" + locationEnabled +
                '}';
    }
}
