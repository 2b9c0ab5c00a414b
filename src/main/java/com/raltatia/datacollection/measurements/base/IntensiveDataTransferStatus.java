/*
 * Result whose state mirrors the static intensive-data-transfer flag kept by
 * IntensiveDataTransferReceiver, mapped to the ON or OFF event.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.interfaces.MeasurementResult;
import com.raltatia.datacollection.schedules.ScheduleEvents.EventType;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

public class IntensiveDataTransferStatus implements MeasurementResult {

    @Override
    public EventType getState() {
        // The receiver instance is obtained before the static flag is read; the instance returned
        // here is not kept.
        IntensiveDataTransferReceiver.getInstance();
        return IntensiveDataTransferReceiver.intensiveDataTransferOn.get()
                ? EventType.INTENSIVE_DATA_TRANSFER_ON
                : EventType.INTENSIVE_DATA_TRANSFER_OFF;
    }

    @Override
    public ContentValues toContentValues(ContentValues target) {
        return null;
    }
}
