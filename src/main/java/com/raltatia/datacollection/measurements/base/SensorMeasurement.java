/*
 * Takes one reading from the subclass's sensor type. perform registers this object as a listener
 * at the fastest rate. The first onSensorChanged copies accuracy and values[0] into the shared
 * sensorData and unregisters. getResult also unregisters in case no event arrived, so it may
 * return values from an earlier reading or the defaults. An atomic listening flag ensures that
 * register and unregister each happen at most once per cycle.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.measurements.Measurement;
import com.raltatia.datacollection.measurements.MeasurementRegistry.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurements.interfaces.ResultListener;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SensorMeasurement extends Measurement implements SensorEventListener, ResultListener {

    /**
     * True from a successful registration until unregistration; compareAndSet lets concurrent
     * perform or stop calls act only once.
     */
    public final AtomicBoolean listening = new AtomicBoolean(false);
    public SensorManager sensorManager;
    public SensorData sensorData;

    /**
     * The same SensorData object is reused across runs, and each event overwrites its fields.
     */
    public SensorMeasurement(SensorData sensorData) {
        this.sensorData = sensorData;
    }

    @Override
    public void perform(MeasurementRequest measurementRequest) {
        // A perform call while already listening does nothing, so the listener is never registered
        // twice.
        if (listening.compareAndSet(false, true)) {
            sensorManager = ((SensorManager) AppContext.context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE));
            final boolean isSensorRegistered;
            if (sensorManager != null) {
                final Sensor sensor = sensorManager.getDefaultSensor(getSensorType());
                if (sensor != null) {
                    isSensorRegistered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
                } else {
                    isSensorRegistered = false;
                }
            } else {
                isSensorRegistered = false;
            }

            String message = "isSensorRegistered: " + isSensorRegistered;
            // Clearing the flag after a failed registration lets a later perform try again;
            // sensorData is left untouched in that case.
            if (!isSensorRegistered) {
                listening.set(false);
            }
        }
    }

    public final void stopListening() {
        // Only acts when listening, so the second of onSensorChanged and getResult to run does
        // nothing.
        if (listening.compareAndSet(true, false)) {
            // Covers the case where perform obtained no manager; the service is looked up again.
            if (sensorManager == null) {
                sensorManager = (SensorManager) AppContext.context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            }
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            } else {
                // With still no manager to unregister from, the flag is restored so a later call
                // can retry.
                listening.set(true);
            }
        }
    }

    @Override
    public MeasurementResult getResult() {
        stopListening();
        finishMeasurement();
        return sensorData;
    }

    public abstract int getSensorType();

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        String message = "onAccuracyChanged() called with: " +
                "sensor = [" + sensor + "], accuracy = [" + accuracy + "]";
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        String message = "onSensorChanged() called with: event = [" + sensorEvent + "]";
        sensorData.accuracy = sensorEvent.accuracy;
        // Only the first component is kept; an empty values array stores 0f.
        sensorData.value = sensorEvent.values.length > 0 ? sensorEvent.values[0] : 0f;
        // Unregistering after the first event limits each cycle to a single reading.
        stopListening();
    }

    @Override
    public MeasurementType getMeasurementType() {
        // No measurement type is given at this level.
        return null;
    }
}
