/*
 * Answers the personalized-ads dialog. Yes dismisses the dialog and opens the system ads-privacy
 * settings through the stored activity; no only closes the dialog if it is still showing.
 */
package com.calldorado.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.calldorado.android.LogUtil;

final class PersonalizedAdsDialogCallback implements ConditionUtils.DialogCallback {
    Activity activity;

    PersonalizedAdsDialogCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onYes(Dialog dialog) {
        LogUtil.debug(ConditionUtils.TAG, "callback yes on personalized ads dialog  = disable");
        dialog.dismiss();
        // Any failure to start the settings screen, such as no activity handling that action, is
        // logged instead of ending the app.
        try {
            activity.startActivity(new Intent("com.google.android.gms.settings.ADS_PRIVACY"));
        } catch (Exception e) {
            LogUtil.error(ConditionUtils.TAG, "Failed to take user to Device/Settings/Google/Ads");
        }
    }

    @Override
    public final void onNo(Dialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        LogUtil.debug(ConditionUtils.TAG, "callback no on personalized ads dialog = 'Keep on'");
    }
}
