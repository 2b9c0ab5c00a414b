/*
 * Base of a chain of intent handlers. ReceiverChain builds the subclasses, links them through
 * nextHandler and calls handleIntent on the first one; each subclass either acts on its own action
 * or hands the intent on. Every handler keeps the context it was built with and looks up the
 * application singleton once. triggerSend is the shared way to ask the communication service to
 * send, and createExtras supplies the sender name and the client's clid.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.service.CalldoradoCommunicationService;

/**
 * A link of the chain of handlers for the intents that other apps broadcast. Each handler
 * handles its own action and passes any other action on to the next handler.
 */
public abstract class ChainedIntentHandler {

    protected final Context context;
    protected final CalldoradoApplication application;
    protected Intent intent;
    protected boolean enabled = true;
    /**
     * Null on the last handler of the chain, because ReceiverChain links each handler only to the
     * one after it.
     */
    protected ChainedIntentHandler nextHandler;

    public ChainedIntentHandler(Context context) {
        this.context = context;
        this.application = CalldoradoApplication.getInstance(context);
    }

    public abstract void handleIntent(Intent intent);

    /**
     * Asks the communication service to send what is waiting, on behalf of the given sender.
     */
    protected void triggerSend(String from) {
        Intent sendIntent = new Intent();
        sendIntent.putExtras(createExtras(from));
        CalldoradoCommunicationService.sendIntent(context, sendIntent, "TriggerSendReceiver");
    }

    /**
     * The extras of a request to the communication service: who asks and for which client.
     */
    protected Bundle createExtras(String from) {
        Bundle extras = new Bundle();
        extras.putString("from", from);
        // The clid is read from the client config at call time, so each request carries the value
        // current at that moment.
        extras.putString("clid", application.getClientConfig().getClid());
        return extras;
    }
}
