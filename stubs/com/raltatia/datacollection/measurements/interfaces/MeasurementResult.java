package com.raltatia.datacollection.measurements.interfaces;

import android.content.ContentValues;

import com.raltatia.datacollection.schedules.ScheduleEvents.EventType;

/**
 * Stand-in for the data-collection SDK's measurement result (outside code that cannot be had):
 * its values as columns, and the state it reports.
 */
public interface MeasurementResult {

    ContentValues toContentValues(ContentValues values);

    EventType getState();
}
