package com.calldorado;

import android.content.Context;

/**
 * Stand-in for the Calldorado SDK's entry class (an ad SDK, not rebuilt), with only the members
 * the app calls.
 */
public class Calldorado {

    /**
     * The SDK's after-call screen for the last call. No SDK runs here, so there is no call to show
     * and the answer is false.
     */
    public static boolean b(Context context) {
        return false;
    }
}
