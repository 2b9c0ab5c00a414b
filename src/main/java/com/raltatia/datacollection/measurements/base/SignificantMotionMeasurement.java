/*
 * Sets up the trigger-style measurement for the significant-motion sensor with a shared
 * SignificantMotionListener. It also reports a 2000 ms duration.
 */
package com.raltatia.datacollection.measurements.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementRegistry.MeasurementType;

public class SignificantMotionMeasurement extends SensorTriggerMeasurement {

    @Override
    public MeasurementType getMeasurementType() {
        return MeasurementType.SIGNIFICANT_MOTION;
    }

    @Override
    public SensorTriggerListener getListener() {
        // Creates the listener on first use; later calls from any instance share that one
        // listener.
        if (SignificantMotionListener.instance == null) {
            SignificantMotionListener.instance = new SignificantMotionListener();
        }
        // The delay is reset to 2000 on every call, overwriting any value set elsewhere.
        SignificantMotionListener.instance.delayMs = 2000;
        return SignificantMotionListener.instance;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_SIGNIFICANT_MOTION;
    }

    @Override
    public int getDuration() {
        return 2000;
    }
}
