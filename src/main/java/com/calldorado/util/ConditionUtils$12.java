package com.calldorado.util;

import android.content.Context;
import android.widget.CompoundButton;

import com.calldorado.android.CalldoradoApplication;

final class ConditionUtils$12 implements CompoundButton.OnCheckedChangeListener {
    Context context;

    ConditionUtils$12(Context context) {
        this.context = context;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        CalldoradoApplication.getInstance(context).getClientConfig().setCheckboxState(z);
    }
}
