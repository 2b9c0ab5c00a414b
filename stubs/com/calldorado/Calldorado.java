package com.calldorado;

import com.calldorado.android.ui.views.custom.CalldoradoCustomView;

/**
 * Stand-in for the Calldorado SDK's facade (a caller-ID and ad SDK, not rebuilt). It keeps the
 * view the app hands it for the in-call overlay; no SDK runs here, so no overlay shows it.
 */
public final class Calldorado {

    private static CalldoradoCustomView wicActionCustomView;

    public static void setWicActionCustomView(CalldoradoCustomView view) {
        wicActionCustomView = view;
    }
}
