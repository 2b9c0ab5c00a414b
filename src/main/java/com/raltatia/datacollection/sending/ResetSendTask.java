/*
 * One-shot timer task that sets SendScheduler.lastSendTime back to 0 under the same class lock as
 * shouldSend, then cancels its own Timer so that timer's thread ends.
 */
package com.raltatia.datacollection.sending;

import java.util.Timer;
import java.util.TimerTask;

public final class ResetSendTask extends TimerTask {
    public final Timer timer;

    public ResetSendTask(Timer timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        synchronized (SendScheduler.class) {
            SendScheduler.lastSendTime = 0;
        }
        this.timer.cancel();
    }
}
