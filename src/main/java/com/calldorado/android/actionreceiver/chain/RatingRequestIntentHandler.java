/*
 * Turns an enabled SEND_RATING_REQ broadcast into a new intent whose extras come from
 * createExtras("review"), and sends it under the name "SendRatingReqReceiver". Nothing from the
 * incoming intent's extras is copied.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.Logger;
import com.calldorado.android.service.CalldoradoCommunicationService;

/**
 * This is a chained intent handler that handles rating requests. It forwards the rating request
 * to the communication service.
 *
 */
public class RatingRequestIntentHandler extends ChainedIntentHandler {

    private static final String TAG = "";

    public RatingRequestIntentHandler(Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(Intent i) {
        if(i.getAction().equals("com.calldorado.android.intent.SEND_RATING_REQ") && enabled) {
            Logger.debug(TAG, " processing intent ...");
            this.intent = i;

            Intent calldoradoIntent = new Intent();
            calldoradoIntent.putExtras(createExtras("review"));

            try {
                // Any exception from sending is printed and swallowed, and the intent is not
                // passed to the next handler even when sending fails.
                CalldoradoCommunicationService.sendIntent(context, calldoradoIntent, "SendRatingReqReceiver");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if(nextHandler != null) {
                nextHandler.handleIntent(i);
            }
        }
    }
}
