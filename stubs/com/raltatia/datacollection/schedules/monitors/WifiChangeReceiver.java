package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.SdkContext;
import com.raltatia.datacollection.utils.ReceiverUtils;

/**
 * Stand-in for the data-collection SDK's shared Wi-Fi receiver (outside code that cannot be had).
 * It registers for the system Wi-Fi network broadcast and hands each new connection to
 * WifiConnectedReceiver.
 */
public class WifiChangeReceiver extends SdkBroadcastReceiver {
    private boolean connected;

    public static final class WifiChangeHolder {
        public static final WifiChangeReceiver instance = new WifiChangeReceiver();
    }

    public static WifiChangeReceiver getInstance() {
        return WifiChangeHolder.instance;
    }

    @Override
    public String getName() {
        return "WifiChangeReceiver";
    }

    @Override
    public void onEvent(Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        boolean nowConnected = info != null && info.isConnected();
        // The sticky broadcast delivered on registering tells the current state, not a change.
        if (nowConnected && !connected && !isInitialStickyBroadcast()) {
            WifiConnectedReceiver.getInstance().onEvent(intent);
        }
        connected = nowConnected;
    }

    @Override
    public void register() {
        ReceiverUtils.registerReceiver(this, WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    @Override
    public void unregister() {
        SdkContext.context.unregisterReceiver(this);
    }
}
