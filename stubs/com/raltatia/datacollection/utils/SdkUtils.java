package com.raltatia.datacollection.utils;

import android.content.Context;

import com.raltatia.datacollection.SdkContext;

/**
 * Stand-in for the data-collection SDK's start-up helper (outside code that cannot be had). The
 * SDK counts as initialised from the first initialize() after a configuration was stored.
 */
public class SdkUtils {

    public static void updateContext(Context context) {
        SdkContext.context = context.getApplicationContext();
    }

    /**
     * Records the initialisation time once; nothing is recorded while the SDK is disabled.
     */
    public static void initialize(Context context) {
        updateContext(context);
        SdkPreferences preferences = SdkPreferences.Holder.INSTANCE;
        if (!isDisabled() && preferences.getInitialisationTime() == 0) {
            preferences.getPreferences().edit().putLong(SdkPreferences.INITIALISATION_TIME, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Disabled while no configuration is stored: before the first set-up and after the SDK's data
     * was deleted.
     */
    public static boolean isDisabled() {
        return SdkPreferences.Holder.INSTANCE.getPreferences().getString(SdkPreferences.CONFIGURATION, null) == null;
    }
}
