/*
 * Reacts to package-replaced broadcasts by recording in PreferencesManager that the user has
 * upgraded, and by setting a separate first-time upgrade flag once.
 */
package com.calldorado.optin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calldorado.optin.PreferencesManager;

public class OptinUpgradeReceiver extends BroadcastReceiver {
    private static final String TAG = "OptinUpgradeReceiver";
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.d(TAG, "onReceive()");
        // Both the generic package-replaced action and the own-package variant count; a null
        // intent or any other action leaves the preferences untouched.
        if (intent != null && (intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) ||
                intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()))) {
            Log.d(TAG, "onReceive() UPGRADE_INTENT");

            final PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
            preferencesManager.setUserUpgradedCommit(true);

            // The first-time flag is written only while it is still false, so later upgrades leave
            // it set without rewriting it.
            if (!preferencesManager.isUserUpgradedFirstTime()) {
                preferencesManager.setUserUpgradedFirstTimeCommit(true);
            }
        }
    }
}
