package com.calldorado;

import android.content.Context;

import com.calldorado.android.ui.views.custom.CalldoradoCustomView;

/**
 * Stand-in for the Calldorado SDK's facade (a caller-ID and ad SDK, not rebuilt), with only the
 * members the app calls. It keeps the view the app hands it for the in-call overlay; no SDK runs
 * here, so no overlay shows it.
 */
public final class Calldorado {

    private static CalldoradoCustomView wicActionCustomView;

    public static void setWicActionCustomView(CalldoradoCustomView view) {
        wicActionCustomView = view;
    }

    /**
     * The SDK's after-call screen for the last call. No SDK runs here, so there is no call to show
     * and the answer is false.
     */
    public static boolean b(Context context) {
        return false;
    }
}
