/*
 * Calls the inherited triggerSend with the "from" extra of an enabled TRIGGER_SEND intent, and
 * forwards every other intent, or any intent while disabled, to the next handler.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.Logger;

/**
 *
 * This is a chained intent handler that handles trigger send
 *
 */
public class TriggerSendIntentHandler extends ChainedIntentHandler {
    
    private static final String TAG = "";

    public TriggerSendIntentHandler(Context context) {
        super(context);     
    }

    @Override
    public final void handleIntent(Intent intent) {
        if(intent.getAction().equals("com.calldorado.android.intent.TRIGGER_SEND") && enabled) {
            Logger.debug(TAG, " processing intent ...");
            this.intent = intent;
            // A missing "from" extra is passed on as null.
            String from = this.intent.getStringExtra("from"); 

            triggerSend(from);
        } else {
            if(nextHandler != null) {
                nextHandler.handleIntent(intent);
            }
        }
    }
}
