package com.calldorado.android;

/**
 * Stand-in for the Calldorado SDK's listener of network changes.
 */
public interface NetworkStateListener {
    void onNetworkStateChanged(boolean isConnected);
}
