package com.raltatia.datacollection;

import android.content.Context;

/**
 * Stand-in for the data-collection SDK's context holder (outside code that cannot be had). It
 * keeps the application context that SdkUtils.updateContext sets, for the monitors and the SDK's
 * preferences.
 */
public class SdkContext {
    public static Context context;
}
