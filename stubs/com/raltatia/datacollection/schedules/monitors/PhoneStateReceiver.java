package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.SdkContext;
import com.raltatia.datacollection.utils.ReceiverUtils;

/**
 * Stand-in for the data-collection SDK's shared phone-state receiver (outside code that cannot be
 * had). It registers for the system phone-state broadcast and hands a call going off-hook to
 * PhoneCallStartedReceiver and a return to idle to PhoneCallEndedReceiver.
 */
public class PhoneStateReceiver extends SdkBroadcastReceiver {
    private String lastState = TelephonyManager.EXTRA_STATE_IDLE;

    public static final class PhoneStateHolder {
        public static final PhoneStateReceiver instance = new PhoneStateReceiver();
    }

    public static PhoneStateReceiver getInstance() {
        return PhoneStateHolder.instance;
    }

    @Override
    public String getName() {
        return "PhoneStateReceiver";
    }

    @Override
    public void onEvent(Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // The broadcast can come twice for one state; only a change is handed on.
        if (state == null || state.equals(lastState)) {
            return;
        }
        lastState = state;
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            PhoneCallStartedReceiver.getInstance().onEvent(intent);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            PhoneCallEndedReceiver.getInstance().onEvent(intent);
        }
    }

    @Override
    public void register() {
        ReceiverUtils.registerReceiver(this, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    @Override
    public void unregister() {
        SdkContext.context.unregisterReceiver(this);
    }
}
