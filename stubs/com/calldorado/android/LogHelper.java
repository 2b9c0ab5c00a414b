package com.calldorado.android;

/**
 * Stand-in for the Calldorado SDK's second logger: the same as Logger.
 */
public final class LogHelper {

    public static void debug(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void info(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void error(String tag, String message) {
        Logger.e(tag, message);
    }
}
