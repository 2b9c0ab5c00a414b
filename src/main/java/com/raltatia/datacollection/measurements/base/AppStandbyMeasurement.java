/*
 * Reads the app's standby bucket and stores it in a new AppStandbyData on each perform call. The
 * system call is made only on Android P (API 28) and later; otherwise the bucket is -1. getResult
 * calls finishMeasurement and then returns the object from the latest perform.
 */
package com.raltatia.datacollection.measurements.base;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.Measurement;
import com.raltatia.datacollection.measurements.MeasurementRegistry.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurements.interfaces.ResultListener;

public class AppStandbyMeasurement extends Measurement implements ResultListener {

    /**
     * Replaced with a fresh object on every perform call, so a result handed out earlier is not
     * changed by a later run; it is null until perform has run once.
     */
    public AppStandbyData appStandbyData;

    @Override
    public void perform(final MeasurementRequest measurementRequest) {
        appStandbyData = new AppStandbyData();

        // getAppStandbyBucket exists only from API 28, so this check keeps older devices from
        // calling it.
        boolean isAppStandbyBucketSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

        // -1 is the value kept when the bucket cannot be read: on a pre-P device, or when the
        // usage stats service is null.
        int bucket = -1;

        if (isAppStandbyBucketSupported) {

            final UsageStatsManager usageStatsManager =  (UsageStatsManager) AppContext.context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStatsManager != null) {
                bucket = usageStatsManager.getAppStandbyBucket();
            }
        }

        appStandbyData.bucket = bucket;
    }

    @Override
    public int getDuration() {
        // The bucket is read synchronously inside perform, so no waiting time is reported.
        return 0;
    }

    @Override
    public MeasurementType getMeasurementType() {
        return MeasurementType.APPLICATION_STATUS;
    }

    @Override
    public MeasurementResult getResult() {
        // If perform was never called, this still runs finishMeasurement but returns null.
        finishMeasurement();
        return appStandbyData;
    }
}
