package com.raltatia.datacollection.utils;

import android.content.Intent;

/**
 * Stand-in for the data-collection SDK's intent formatter for log lines (outside code that cannot
 * be had).
 */
public class IntentFormatter {

    public static String format(Intent intent) {
        return intent == null ? "null" : intent + " " + intent.getExtras();
    }
}
