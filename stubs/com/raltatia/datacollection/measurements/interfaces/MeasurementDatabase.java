package com.raltatia.datacollection.measurements.interfaces;

/**
 * Stand-in for the data-collection SDK's measurement database (outside code that cannot be had);
 * only the type is used.
 */
public interface MeasurementDatabase {
}
