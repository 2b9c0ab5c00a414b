/*
 * Sensor measurement for Sensor.TYPE_LIGHT. It passes a new LightDataSource to SensorMeasurement,
 * reports MeasurementType.LIGHT and returns 1000 as its interval.
 */
package com.raltatia.datacollection.measurements.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;

/**
 * Measurement class for light sensor data.
 */

public class LightMeasurement extends SensorMeasurement {

    public LightMeasurement() {
        super(new LightDataSource());
    }

    @Override
    public MeasurementType getMeasurementType() {
        return MeasurementType.LIGHT;
    }

    @Override
    public int getInterval() {
        return 1000;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_LIGHT;
    }
}
