package com.raltatia.datacollection.utils;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.raltatia.datacollection.SdkContext;

/**
 * Stand-in for the data-collection SDK's receiver helper (outside code that cannot be had). It
 * registers on SdkContext.context, the context the monitors unregister from.
 */
public class ReceiverUtils {

    public static void registerReceiver(BroadcastReceiver receiver, String action) {
        SdkContext.context.registerReceiver(receiver, new IntentFilter(action));
    }
}
