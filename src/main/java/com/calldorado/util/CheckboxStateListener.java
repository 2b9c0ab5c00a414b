/*
 * Stores each checkbox change in the client configuration. It looks up the application singleton
 * on every change instead of caching it, so the latest config instance always receives the value.
 */
package com.calldorado.util;

import android.content.Context;
import android.widget.CompoundButton;

import com.calldorado.android.CalldoradoApplication;

final class CheckboxStateListener implements CompoundButton.OnCheckedChangeListener {
    Context context;

    CheckboxStateListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        CalldoradoApplication.getInstance(context).getClientConfig().setCheckboxState(isChecked);
    }
}
