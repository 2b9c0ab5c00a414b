/*
 * Base for the SDK's event receivers. startMonitoring and stopMonitoring guard the subclass's
 * register and unregister with one atomic flag, so repeated or overlapping calls act once.
 * Subclasses decide what registering means: a run-time system registration, starting another
 * monitor, or nothing. Every broadcast goes through onReceive, which refreshes the SDK context and
 * initialises before handing the intent to onEvent.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.raltatia.datacollection.SdkContext;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.utils.IntentFormatter;
import com.raltatia.datacollection.utils.SdkPreferences;
import com.raltatia.datacollection.utils.SdkUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SdkBroadcastReceiver extends BroadcastReceiver implements Monitor {
    /**
     * True from a successful start until the matching stop; each instance has its own flag.
     */
    public AtomicBoolean monitoring = new AtomicBoolean(false);

    public abstract String getName();

    public abstract void onEvent(Intent intent);

    public abstract void register();

    public abstract void unregister();

    @Override // com.raltatia.datacollection.schedules.Monitor
    public void startMonitoring() {
        getName();
        new StringBuilder("startMonitoring() called From thread: ").append(Thread.currentThread().getId()).append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]");
        // compareAndSet lets exactly one caller win. If two threads start at once, only the one
        // that moves false to true calls register, and the other takes the else branch.
        if (this.monitoring.compareAndSet(false, true)) {
            register();
        } else {
            getName();
        }
    }

    @Override // com.raltatia.datacollection.schedules.Monitor
    public void stopMonitoring() {
        getName();
        new StringBuilder("stopMonitoring() called From thread: ").append(Thread.currentThread().getId()).append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]");
        // Stopping a monitor that is not running, or stopping it twice, does not call unregister
        // again.
        if (this.monitoring.compareAndSet(true, false)) {
            unregister();
        } else {
            getName();
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        getName();
        new StringBuilder("onReceive() called with: context = [").append(context).append("], intent = [").append(IntentFormatter.format(intent)).append("]");
        // The context the system delivered is stored before initialize reads SdkContext.context,
        // so initialisation works even when this broadcast is the first thing in a fresh process.
        SdkUtils.updateContext(context);
        SdkUtils.initialize(SdkContext.context);
        // Events are only handled once the SDK has been initialised
        if (SdkPreferences.Holder.INSTANCE.getInitialisationTime() > 0) {
            onEvent(intent);
        }
    }
}
