/*
 * Handles a broadcast that sets debug logging and an optional debug code in the shared
 * ClientConfig, then shows the resulting logging state in a toast and in the log.
 */
package com.calldorado.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;

/**
 * Receives command intents that toggle debug logging and set a debug code.
 */
public class cdfQWCBReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null
                && "".equalsIgnoreCase(intent.getAction())) {
            ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();


            // With no debug extra the default is the opposite of the current state, so a broadcast
            // without it toggles logging.
            clientConfig.setDebugLogging(context, intent.getBooleanExtra("debug",
                    !clientConfig.isDebugLogging()));

            if (intent.hasExtra("code")) {
                // A code extra that is not an int reads as 0.
                clientConfig.setDebugCode(intent.getIntExtra("code", 0));
            }

            Toast.makeText(context, clientConfig.isDebugLogging() + "", Toast.LENGTH_SHORT).show();
            Log.d("", clientConfig.isDebugLogging() + " - Intent extras=" + intent.hasExtra("code")
                    + ", intent extras value=" + intent.getIntExtra("code", 0));
        }
    }
}
