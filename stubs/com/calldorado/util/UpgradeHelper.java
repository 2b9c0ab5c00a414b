package com.calldorado.util;

import android.content.Context;

import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger;

/**
 * Stand-in for the Calldorado SDK's upgrade of its own data after an app update (an ad SDK, not
 * rebuilt): it keeps who asked for the upgrade in the SDK's preferences.
 */
public final class UpgradeHelper {

    public static void runUpgrade(Context context, String from) {
        Logger.debug("UpgradeHelper", "runUpgrade from " + from);
        context.getSharedPreferences(ClientConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("upgradeFrom", from).apply();
    }
}
