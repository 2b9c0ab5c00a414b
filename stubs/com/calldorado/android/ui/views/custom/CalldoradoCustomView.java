package com.calldorado.android.ui.views.custom;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Calldorado SDK's base of an app's view on its call overlay (not rebuilt). The
 * SDK takes the view from getRootView() and fills in the number and contact name of the call it
 * shows; no SDK runs here, so they stay unset.
 */
public abstract class CalldoradoCustomView {

    private final Context context;
    private String phoneNumber;
    private String contactName;

    public CalldoradoCustomView(Context context) {
        this.context = context;
    }

    public abstract View getRootView();

    /**
     * Converts dp to pixels.
     */
    public int a(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public String getContactName() {
        return contactName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
