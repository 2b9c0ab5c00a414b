/*
 * Abstract base for a single sensor reading: an accuracy and one float value. Subclasses supply
 * the field list and the value for each field. toContentValues writes each field's key with
 * getValue(field), in the order returned by getFields. getState always reports EMPTY.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.interfaces.MeasurementResult;
import com.raltatia.datacollection.schedules.ScheduleManager.ScheduleState;
import com.raltatia.datacollection.utils.ContentValuesHelper;
import com.raltatia.datacollection.utils.ValueField;

import java.io.Serializable;

public abstract class SensorData implements MeasurementResult, Serializable {

    public float accuracy;
    public float value;

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        for (ValueField field : getFields()) {
            // Each field's output key is its getKey() and its value comes from the subclass's
            // getValue.
            ContentValuesHelper.put(contentValues, field.getKey(), getValue(field));
        }
        return contentValues;
    }

    public abstract ValueField[] getFields();

    public abstract Object getValue(ValueField field);

    @Override
    public ScheduleState getState() {
        return ScheduleState.EMPTY;
    }
}
