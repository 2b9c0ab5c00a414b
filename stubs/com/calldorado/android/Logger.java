package com.calldorado.android;

import android.util.Log;

/**
 * Stand-in for the Calldorado SDK's logger: writes to the Android log.
 */
public final class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
