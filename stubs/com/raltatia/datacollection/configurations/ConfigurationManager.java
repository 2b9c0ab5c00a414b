package com.raltatia.datacollection.configurations;

/**
 * Stand-in for the data-collection SDK's configuration holder (outside code that cannot be had).
 * The configuration the app hands in stays opaque, so no measurement configuration is read from
 * it.
 */
public class ConfigurationManager {
    private static final ConfigurationManager instance = new ConfigurationManager();

    public MeasurementConfig measurementConfig;

    public static ConfigurationManager getInstance() {
        return instance;
    }
}
