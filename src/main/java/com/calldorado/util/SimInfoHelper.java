/*
 * Reads one property of an active SIM subscription, either MCC, MNC or country ISO, picked by an
 * int mode, and can register a listener that reads the MCC again whenever subscriptions change.
 * getSimProperty stores the SubscriptionManager it gets in a field that startListening reuses, and
 * startListening registers at most once per instance, guarded by the listener field and the
 * listening flag.
 */
package com.calldorado.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.calldorado.android.LogUtil;

public class SimInfoHelper {

    private static final String TAG = "";
    /**
     * Set together with listening on the first startListening call and never cleared, so later
     * calls do nothing.
     */
    private SubscriptionListener listener;
    private SubscriptionManager subscriptionManager;
    private boolean listening = false;

    public final String getSimProperty(Context context, int modus) {
        String simProperty = null;

        // Below API 22 the method logs and returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            subscriptionManager = SubscriptionManager.from(context);
            if (subscriptionManager == null) {
                return null;
            }
            // Returns null without READ_PHONE_STATE or when there is no active subscription list;
            // a mode outside 0 to 2 also returns null because no case assigns a value.
            if (!PermissionUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE) ||
                    subscriptionManager.getActiveSubscriptionInfoList() == null) {
                return null;
            }
            try {
                for (SubscriptionInfo subscriptionInfo : subscriptionManager
                        .getActiveSubscriptionInfoList()) {
                    switch (modus) {
                        case 0: // MCC
                            simProperty = String.valueOf(subscriptionInfo.getMcc());
                            LogUtil.debug(TAG, String.valueOf(simProperty));
                            break;
                        case 1: // MNC
                            simProperty = String.valueOf(subscriptionInfo.getMnc());
                            LogUtil.debug(TAG, String.valueOf(simProperty));
                            break;
                        case 2: // country ISO
                            simProperty = subscriptionInfo.getCountryIso();
                            LogUtil.debug(TAG, "COUNTRY_ISO " + String.valueOf(simProperty));
                            break;
                        default:
                            break;
                    }

                    // Takes the first subscription that produced a value, except that an MCC from
                    // a carrier named No service moves on; with SIM one on No service at MCC 100
                    // and SIM two at MCC 200 the result is 200, and a last SIM on No service still
                    // returns its MCC.
                    if (modus == 0 && simProperty != null &&
                            subscriptionInfo.getCarrierName() != null &&
                            subscriptionInfo.getCarrierName().toString().equalsIgnoreCase("No service")) {
                        LogUtil.info(TAG, "Trying next MCC");
                    } else {
                        if (simProperty != null) {
                            break;
                        }
                    }
                }
            } catch (NullPointerException e) {
                return null;
            }
        } else {
            LogUtil.debug(TAG, "multipleSim not compatible");
        }

        LogUtil.debug(TAG, "Returning: " + String.valueOf(simProperty));
        return simProperty;
    }

    public SimInfoHelper() {

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public final void startListening(final Context context) {
        if(listener == null && !listening) {
            listener = new SubscriptionListener(new SubscriptionListener.Callback() {
                @Override
                public void onChanged() {
                    // Reads the MCC again on each change, which also refreshes the
                    // subscriptionManager field; the returned value is dropped.
                    getSimProperty(context, 0);
                }
            });
            if (subscriptionManager == null) {
                subscriptionManager = SubscriptionManager.from(context);
            }
            subscriptionManager.addOnSubscriptionsChangedListener(listener);
            listening = true;
        }
    }

    public final boolean isListening() {
        return listening;
    }
}
