package com.raltatia.datacollection.utils;

/**
 * Stand-in for the data-collection SDK's column key of a measurement result (outside code that
 * cannot be had).
 */
public interface ValueField {

    String getKey();

    Class getValueType();

    int getApiLevel();
}
