package com.raltatia.datacollection.utils;

import android.content.ContentValues;

/**
 * Stand-in for the data-collection SDK's ContentValues helper (outside code that cannot be had).
 * It puts a value under the type it has at run time; null is stored as null.
 */
public class ContentValuesHelper {

    public static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else {
            values.put(key, value.toString());
        }
    }
}
