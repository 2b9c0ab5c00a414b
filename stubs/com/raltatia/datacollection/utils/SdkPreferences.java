package com.raltatia.datacollection.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltatia.datacollection.SdkContext;

/**
 * Stand-in for the data-collection SDK's preferences (outside code that cannot be had): one
 * private preferences file on SdkContext.context.
 */
public class SdkPreferences {
    public static final String INITIALISATION_TIME = "pref_initialisation_time";
    public static final String CONFIGURATION = "pref_configuration";

    public static class Holder {
        public static final SdkPreferences INSTANCE = new SdkPreferences();
    }

    public SharedPreferences getPreferences() {
        return SdkContext.context.getSharedPreferences("datacollection_sdk", Context.MODE_PRIVATE);
    }

    /**
     * 0 until the SDK has been initialised.
     */
    public long getInitialisationTime() {
        return getPreferences().getLong(INITIALISATION_TIME, 0);
    }
}
