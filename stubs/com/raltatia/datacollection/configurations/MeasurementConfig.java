package com.raltatia.datacollection.configurations;

/**
 * Stand-in for the data-collection SDK's measurement configuration (outside code that cannot be
 * had); only the type is used.
 */
public class MeasurementConfig {
}
