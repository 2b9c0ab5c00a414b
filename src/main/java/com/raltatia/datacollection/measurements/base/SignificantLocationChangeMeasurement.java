/*
 * Waits for a fresh location and then checks two conditions that drive routines. perform registers
 * this object as a location listener and schedules a one-shot timer, so either a recent enough
 * update or the 2000 ms timeout calls measure. measure drops both triggers and runs a
 * RecentLocationMeasurement to report HAS_RECENT_LOCATION or LACKS_RECENT_LOCATION. It then
 * compares the current fix with the last significant position and time stored in AppPreferences,
 * and triggers SIGNIFICANT_LOCATION_AND_TIME_CHANGE when both have moved far enough.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.raltatia.datacollection.SdkContext;
import com.raltatia.datacollection.components.LocationHelper;
import com.raltatia.datacollection.configurations.Config;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.measurements.Measurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurements.interfaces.ResultListener;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.ScheduleEvents.EventType;
import com.raltatia.datacollection.schedules.monitors.LocationChangeMonitor;
import com.raltatia.datacollection.schedules.monitors.MissingLocationMonitor;
import com.raltatia.datacollection.schedules.monitors.RecentLocationMonitor;
import com.raltatia.datacollection.schedules.monitors.SignificantChangeMonitor;
import com.raltatia.datacollection.utils.AppPreferences;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Waits for a location update and triggers routines when the location has changed
 * significantly in place and time.
 */
public class SignificantLocationChangeMeasurement extends Measurement implements LocationListener,
        ResultListener {

    /**
     * Returned from measure; its fields are read from the provider only when its toContentValues
     * runs.
     */
    public LocationData locationData;
    public transient Timer timer;

    public SignificantLocationChangeMeasurement() {
        super();
        locationData = new LocationData();
    }

    @Override
    public void perform(MeasurementRequest instruction) {
        hashCode();

        // The listener is registered before the timer starts, so an update arriving within the
        // 2000 ms window can run measure early, while the timer makes measure run even when no
        // update arrives.
        getLocationProvider().addListener(this);

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                measure();
            }
        }, 2000);
    }

    @Override
    public void onLocationChanged(TimeFixedLocation newLocation) {
        String message = "onLocationChanged() called with: newLocation = [" + newLocation + "]";

        // Fixes older than the configured recent-location maximum age are ignored and leave the
        // timer to fire; with a 60,000 ms limit, a fix that is 90,000 ms old is dropped.
        if (!LocationUtils.isRecentLocation(newLocation,
                ConfigManager.getInstance().config.getRecentLocationMaxAge())) {
            return;
        }

        measure();
    }

    @Override
    public MeasurementType getMeasurementType() {
        return MeasurementType.LOCATION;
    }

    /**
     * Uses the same provider selection as LocationData.getLocationProvider; both share the
     * FusedLocationProvider singleton, so whichever runs first sets it up.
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

    /**
     * Stops both triggers, the timer and the listener, before doing any work, so the other trigger
     * normally does not run this again. A run that has already begun finishes before the other
     * starts.
     */
    @Override
    public synchronized MeasurementResult measure() {
        if (timer != null) {
            timer.cancel();
        }
        getLocationProvider().removeListener(this);

        LocationChangeMonitor monitor = LocationChangeMonitor.Holder.instance;
        // The recent-location check runs only while LocationChangeMonitor.enabled is set.
        if (LocationChangeMonitor.enabled) {
            RecentLocationMeasurement recentLocationMeasurement = new RecentLocationMeasurement();
            // The shared empty request is created on first need and reused by later runs.
            if (MeasurementRequest.emptyRequest == null) {
                MeasurementRequest.emptyRequest = new MeasurementRequest("empty", MeasurementType.EMPTY, false);
            }
            recentLocationMeasurement.perform(MeasurementRequest.emptyRequest);
            recentLocationMeasurement.finish();
            // HAS_RECENT_LOCATION is reported only once while recentLocationReported stays true,
            // whereas LACKS_RECENT_LOCATION is triggered on every run that finds no recent fix
            // while missing-location monitoring is on.
            if (recentLocationMeasurement.result.getState() == EventType.HAS_RECENT_LOCATION) {
                if (!RecentLocationMonitor.recentLocationReported && RecentLocationMonitor.monitoring) {
                    RecentLocationMonitor.recentLocationReported = true;
                    RoutineService.triggerRoutines(EventType.HAS_RECENT_LOCATION, null);
                }
            } else if (MissingLocationMonitor.monitoring.get()) {
                RoutineService.triggerRoutines(EventType.LACKS_RECENT_LOCATION, null);
            }
        }

        SignificantChangeMonitor.getInstance();
        if (SignificantChangeMonitor.active.get()) {
            TimeFixedLocation location = getLocationProvider().getLocation();

            if (location != null) {
                long timeMillis = System.currentTimeMillis();
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                AppPreferences preferences = AppPreferences.Holder.instance;
                // These are the coordinates of the last significant change, not of the previous
                // fix, so small moves add up: three 15 m steps away from the stored point reach 45
                // m and pass the 30 m test.
                double lastLatitude = preferences.getDouble("pref_significant_change_last_lat");
                double lastLongitude = preferences.getDouble("pref_significant_change_last_lng");

                float[] distance = new float[1];
                // Location.distanceBetween writes the distance in meters into distance[0].
                Location.distanceBetween(lat, lng, lastLatitude, lastLongitude, distance);

                // Significant: more than 30 m away and at least 25 minutes after the last change
                boolean isLocationChangeSignificant = distance[0] > 30.0F;
                // A stored time later than now, as after a clock change, counts as not
                // significant, and with no stored time the default 0 lets the first run pass. For
                // example, a last time of 1,000,000 ms and a current time of 2,400,000 ms give
                // 1,400,000 < 1,500,000, so nothing is triggered.
                boolean isTimeChangeSignificant = !(timeMillis < preferences.getSharedPreferences().getLong("pref_significant_change_last_time", 0L)
                        || timeMillis - preferences.getSharedPreferences().getLong("pref_significant_change_last_time", 0L) < 1500000L);

                if (isLocationChangeSignificant && isTimeChangeSignificant) {
                    SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();
                    // Coordinates are stored as the long bit pattern of each double. Position and
                    // time are updated only when both tests pass, so the stored anchor moves only
                    // on a triggered change.
                    editor.putLong("pref_significant_change_last_lat", Double.doubleToLongBits(lat));
                    editor.putLong("pref_significant_change_last_lng", Double.doubleToLongBits(lng));
                    editor.apply();

                    preferences.getSharedPreferences().edit()
                            .putLong("pref_significant_change_last_time", timeMillis)
                            .apply();

                    RoutineService.triggerRoutines(EventType.SIGNIFICANT_LOCATION_AND_TIME_CHANGE, null);
                }
            }
        }

        finish();
        // locationData is returned whether or not any routine fired.
        return locationData;
    }

    @Override
    public int getInterval() {
        // This equals the timer delay used in perform.
        return 2000;
    }
}
