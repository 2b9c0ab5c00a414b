package com.calldorado.permissions;

import android.content.Context;

import com.calldorado.android.Logger;

import java.util.Arrays;

/**
 * Stand-in for the Calldorado SDK's permission handler (an ad SDK, not rebuilt): it logs the
 * result it is handed.
 */
public final class CalldoradoPermissionHandler {

    public static void handlePermissionResult(Context context, String[] permissions, int[] results, String from) {
        Logger.debug("CalldoradoPermissionHandler", "from " + from + ": " + Arrays.toString(permissions)
                + " " + Arrays.toString(results));
    }
}
