/*
 * Builds a ReEngagement from the extras of a DYNAMIC_RE_ENGAGEMENT intent, passing it the
 * application context. Unlike the other handlers, it does not check enabled. An intent with that
 * action but no extras is passed to the next handler.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calldorado.android.Logger;
import com.calldorado.android.ui.views.reengagement.ReEngagement;

import java.util.Date;

/**
 *
 * This is a chained intent handler that handles dynamic re-engagement
 *
 */
public class ReEngagementIntentHandler extends ChainedIntentHandler {
    
    private static final String TAG = "";

    public ReEngagementIntentHandler(Context context) {
        super(context);     
    }

    @Override
    public final void handleIntent(Intent intent) {
        if(intent.getAction().equals("com.calldorado.android.intent.DYNAMIC_RE_ENGAGEMENT")) {
            Logger.debug(TAG, " processing intent ...");
            this.intent = intent;
            Logger.debug(TAG, "Intent package: " + intent.getPackage());
            if(intent.getExtras() != null){

                Bundle extras = intent.getExtras();
                String title = extras.getString("name");
                String url = extras.getString("url");
                String description = extras.getString("message");
                // Missing numeric extras read as 0, which the checks below treat as absent.
                int image_id = extras.getInt("image_id",0);
                long start_date = extras.getLong("start_date");
                long end_date = extras.getLong("end_date");
                byte[] image_close = extras.getByteArray("image");
                ReEngagement.Builder waveBuilder = new ReEngagement.Builder(title);
                // A missing url or message becomes an empty string rather than null.
                if(url != null) {
                    waveBuilder = waveBuilder.setUrl(url);
                } else {
                    waveBuilder = waveBuilder.setUrl("");
                }

                if(description != null) {
                    waveBuilder = waveBuilder.setMessage(description);
                } else {
                    waveBuilder = waveBuilder.setMessage("");
                }

                // An empty byte array is treated like a missing image.
                if(image_close != null && image_close.length > 0) {
                    waveBuilder = waveBuilder.setImage(image_close);
                }

                if (image_id != 0){
                    waveBuilder = waveBuilder.setImageId(image_id);
                }

                // Validity is set only when both timestamps are present, e.g. start_date 1000 with
                // no end_date leaves the builder without dates.
                if(start_date != 0 && end_date != 0) {
                    Date validityDates[] = {new Date(start_date), new Date(end_date)};
                    waveBuilder = waveBuilder.setValidityDates(validityDates);

                }

                // build is called for its effect; its return value is not kept.
                waveBuilder.build(context.getApplicationContext());
                Logger.info(TAG, "Comes from " + extras.getString("from"));
            } else {
                if(nextHandler != null) {
                    nextHandler.handleIntent(intent);
                }
            }
        } else {
            if(nextHandler != null) {
                nextHandler.handleIntent(intent);
            }
        }
    }
}
