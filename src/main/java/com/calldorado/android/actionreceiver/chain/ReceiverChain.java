/*
 * Registers one dynamic broadcast receiver per application context for a fixed list of actions,
 * and routes every received intent into a chain of handlers built in a fixed order. register is
 * synchronized and keyed on the application context, so repeated calls from different components
 * of the same app register only once. onReceive always starts at the head of the chain, so the
 * array order in the constructor decides which handler sees an intent first.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calldorado.android.Logger;

/**
 * The one receiver for the commands that other apps broadcast. It hands each intent to the
 * first handler of the chain, which passes it down until a handler takes it.
 */
public class ReceiverChain extends BroadcastReceiver {
    private static final String TAG = ReceiverChain.class.getSimpleName();

    // PACKAGE_REPLACED is left out: it comes for every package on the device and its handling
    // needs names from an emptied table.
    private static final String[] ACTIONS = {
            "com.calldorado.android.intent.HEARTBEAT",
            "com.calldorado.android.intent.PACEMAKER",
            "PACEMAKER",
            Intent.ACTION_MY_PACKAGE_REPLACED,
            "com.calldorado.android.intent.MAKE_CALL",
            "com.calldorado.android.intent.WIC_POSITION",
            "com.calldorado.android.intent.TRIGGER_SEND",
            "com.calldorado.android.intent.SEND_RATING_REQ",
            "com.calldorado.android.intent.DYNAMIC_RE_ENGAGEMENT"};

    /**
     * The application context the receiver was last registered on. It is static, so it outlives
     * any one call and lets register recognise a second request for the same context.
     */
    private static Context registeredTo;

    private final ChainedIntentHandler firstHandler;

    private ReceiverChain(Context context) {
        ChainedIntentHandler[] handlers = {
                new HeartbeatIntentHandler(context),
                new PackagesIntentHandler(context),
                new PackageReplacedIntentHandler(context),
                new MakeCallIntentHandler(context),
                new WicPositionIntentHandler(context),
                new TriggerSendIntentHandler(context),
                new RatingRequestIntentHandler(context),
                new ReEngagementIntentHandler(context)};
        // Links each handler to the one after it, and the last keeps a null nextHandler. With
        // eight handlers, seven links are made and the array order becomes the order in which
        // intents are tried.
        for (int i = 1; i < handlers.length; i++) {
            handlers[i - 1].nextHandler = handlers[i];
        }
        firstHandler = handlers[0];
    }

    /**
     * Builds the chain and registers its receiver, once for the application.
     */
    public static synchronized void register(Context context, String from) {
        // Comparing application contexts rather than the caller's context means an activity and a
        // service of the same app share one registration.
        Context appContext = context.getApplicationContext();
        if (registeredTo == appContext) {
            return;
        }
        Logger.debug(TAG, "registering the receiver chain, from " + from);
        // The filter takes every action in ACTIONS, so a handler only ever sees intents whose
        // action is listed there.
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        // registeredTo is set only after registerReceiver returns, so a registration that throws
        // leaves it unset and a later call tries again.
        appContext.registerReceiver(new ReceiverChain(appContext), filter);
        registeredTo = appContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        firstHandler.handleIntent(intent);
    }
}
