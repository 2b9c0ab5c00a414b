package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger;
import com.calldorado.data.ClientEntry;
import com.calldorado.data.PackageControl;

/**
 * Handles heartbeat signalling from client apps.
 */
public class HeartbeatIntentHandler extends ChainedIntentHandler {
    private static final String TAG = "";

    public HeartbeatIntentHandler(Context context) {
        super(context);

    }

    @Override
    public final void handleIntent(Intent intent) {
        if (intent.getAction().equals("com.calldorado.android.intent.HEARTBEAT") && enabled) {
            Logger.debug(TAG, " processing intent ...");
            this.intent = intent;
            String clid = this.intent.getStringExtra("clid");
            if (clid != null) {
                ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
                // see if an instance of this app has been registered previously and if
                // so update its timestamp
                PackageControl packageControl = clientConfig.getPackageControl();
                if(packageControl != null) {
                    ClientEntry clef = packageControl.findByClid(clid);
                    if(clef != null) {
                        Logger.info(TAG, "updating timestamp for clid = " + clid);
                        // update the 'last seen' timestamp
                        clef.setLastSeen(System.currentTimeMillis());
                        clientConfig.setPackageControl(packageControl);
                    }
                }
            }
         } else {
            // pass on to next handler in the chain
            if (nextHandler != null) {
                nextHandler.handleIntent(intent);
            }
        }
    }
}
