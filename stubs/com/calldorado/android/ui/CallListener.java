package com.calldorado.android.ui;

/**
 * Stand-in for the Calldorado SDK's listener of a call that could not be placed.
 */
public interface CallListener {
    void onCallFailed();
}
