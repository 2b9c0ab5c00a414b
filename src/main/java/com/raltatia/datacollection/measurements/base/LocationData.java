/*
 * Builds one row of location fields from whichever LocationProvider the configuration selects.
 * getLocationProvider returns either the fused provider singleton, wiring it up and starting
 * updates the first time, or LocationManagerProvider's singleton. toContentValues then maps the
 * provider's enabled flag and its latest fix onto each LocationField, writing null for fields the
 * fix cannot supply. The result reports no schedule event.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.location.LocationServices;
import com.raltatia.datacollection.SdkContext;
import com.raltatia.datacollection.components.LocationHelper;
import com.raltatia.datacollection.configurations.Config;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.measurements.interfaces.MeasurementResult;
import com.raltatia.datacollection.schedules.ScheduleEvents.EventType;
import com.raltatia.datacollection.utils.AppPreferences;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

import java.io.Serializable;

/**
 * Fetch fine location data including coordinates and location acquisition status.
 */
public class LocationData implements MeasurementResult, Serializable {

    /**
     * Actual location fields.
     */
    public enum LocationField implements DbField {
        LOC_ACCURACY(3000000, Float.class),
        LOC_AGE(3000000, Integer.class),
        ALTITUDE(3000000, Float.class),
        LOC_BEARING(3000000, Float.class),
        LOC_SPEED(3000000, Float.class),
        LATITUDE(3000000, Double.class),
        LONGITUDE(3000000, Double.class),
        LOC_PROVIDER(3000000, String.class),
        LOC_SAT(3000000, Integer.class),
        /**
         * These two fields carry a higher minVersion than the rest of the fields.
         */
        LOC_ENABLED(3008000, Boolean.class),
        LOC_MOCKING_ENABLED(3009000, Boolean.class);

        public final Class valueType;

        public final int minVersion;

        LocationField(int minVersion, Class valueType) {
            this.valueType = valueType;
            this.minVersion = minVersion;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getValueType() {
            return valueType;
        }

        @Override
        public int getMinVersion() {
            return minVersion;
        }
    }

    /**
     * The provider and fix are fetched once, so every field of the row comes from the same fix.
     */
    @Override
    public ContentValues toContentValues(ContentValues target) {
        LocationProvider provider = getLocationProvider();
        TimeFixedLocation fixedLocation = provider.getLocation();
        for (LocationField key : LocationField.values()) {
            Object value = null;

            // LOC_ENABLED comes from the provider itself, so it is filled even when there is no
            // fix; every other field stays null without a fix.
            if (key == LocationField.LOC_ENABLED) {
                value = provider.isEnabled();
            } else {
                if (fixedLocation != null) {

                    switch (key) {
                        case ALTITUDE:
                            double altitude = fixedLocation.altitude;
                            // Zero or negative altitude, accuracy, bearing, speed and satellite
                            // count are all written as null, so a fix at exactly 0 altitude or
                            // with a bearing of 0 (due north) reads as unknown.
                            if (altitude > 0) {
                                value = altitude;
                            }
                            break;

                        // Latitude and longitude are written whenever a fix exists, with no
                        // positivity check, since zero and negative coordinates are valid.
                        case LATITUDE:
                            value = fixedLocation.latitude;
                            break;

                        case LOC_ACCURACY:
                            float accuracy = fixedLocation.accuracy;
                            if (accuracy > 0) {
                                value = accuracy;
                            }
                            break;

                        case LOC_AGE:
                            // Age of the fix on the elapsedRealtime clock, which does not jump
                            // when wall time is changed; a fix taken at 115,000 ms and read at
                            // 120,000 ms gives 5,000.
                            value = SystemClock.elapsedRealtime() - fixedLocation.elapsedRealtime;
                            break;

                        case LOC_BEARING:
                            float loc_bearing = fixedLocation.bearing;
                            if (loc_bearing > 0) {
                                value = loc_bearing;
                            }
                            break;

                        case LOC_SPEED:
                            float loc_speed = fixedLocation.speed;
                            if (loc_speed > 0) {
                                value = loc_speed;
                            }
                            break;

                        case LONGITUDE:
                            value = fixedLocation.longitude;
                            break;

                        case LOC_PROVIDER:
                            value = fixedLocation.provider;
                            break;

                        case LOC_SAT:
                            int loc_sat = fixedLocation.satellites;
                            if (loc_sat > 0) {
                                value = loc_sat;
                            }
                            break;

                        case LOC_MOCKING_ENABLED:
                            value = fixedLocation.mockingEnabled;
                            break;

                        default:
                            break;
                    }
                }
            }

            // Each LocationField reaches DbUtils.put once, with null wherever the branches above
            // assigned nothing.
            DbUtils.put(target, key.getName(), value);
        }

        return target;
    }

    @Override
    public EventType getState() {
        return EventType.EMPTY;
    }

    /**
     * The config flag is read on every call, so the choice between the two providers follows the
     * current configuration.
     */
    public final LocationProvider getLocationProvider() {
        Config configs = ConfigManager.getInstance().config;
        if (configs.isFusedLocationEnabled()) {
            Context context = SdkContext.appContext;
            AppPreferences preferences = AppPreferences.Holder.instance;
            LocationHelper locationHelper = LocationHelper.Holder.instance;
            FusedLocationProvider provider = FusedLocationProvider.Holder.instance;
            // Set up the fused provider on first use
            if (provider.fusedLocationClient == null) {
                // fusedLocationClient serves as the set-up marker. Every collaborator is assigned
                // and lastLocation is loaded from preferences before startLocationUpdates runs, so
                // lastLocation is populated before any update arrives.
                provider.locationHelper = locationHelper;
                provider.tracker = new LocationTracker();
                provider.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                provider.settingsClient = LocationServices.getSettingsClient(context);
                provider.preferences = preferences;
                provider.config = configs;
                provider.lastLocation = preferences.getLastLocation();
                provider.locationCallback = new FusedLocationCallback(provider);
                provider.startLocationUpdates();
            }
            return provider;
        } else {
            return LocationManagerProvider.Holder.instance;
        }
    }
}
