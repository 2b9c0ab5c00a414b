package com.calldorado.util.third_party;

import android.content.Context;

/**
 * Stand-in for the Calldorado SDK's "delete my data" hook (an ad SDK, not rebuilt): the app
 * extends it, and the SDK's settings call doCleaningWork.
 */
public abstract class CalldoradoThirdPartyCleaner {
    protected static final String TAG = "CalldoradoThirdPartyCleaner";

    public abstract void doCleaningWork(Context context, ThirdPartyListener listener);
}
