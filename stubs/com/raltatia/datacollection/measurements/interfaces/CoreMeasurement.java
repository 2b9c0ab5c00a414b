package com.raltatia.datacollection.measurements.interfaces;

/**
 * Stand-in for the data-collection SDK's measurement that is uploaded from its own database
 * (outside code that cannot be had). No built class implements it.
 */
public interface CoreMeasurement {

    MeasurementDatabase getDatabase();
}
