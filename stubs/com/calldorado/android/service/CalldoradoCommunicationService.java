package com.calldorado.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calldorado.android.Logger;

/**
 * Stand-in for the Calldorado SDK's communication service, which sends the SDK's requests to
 * its server (an ad SDK, not rebuilt). It takes each request and logs it; no server is asked.
 */
public class CalldoradoCommunicationService extends Service {
    private static final String TAG = "CalldoradoCommunicationService";

    public static void sendIntent(Context context, Intent intent, String receiverName) {
        intent.setClass(context, CalldoradoCommunicationService.class);
        intent.putExtra("receiver", receiverName);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Logger.debug(TAG, "request for " + intent.getStringExtra("receiver") + ": " + intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
