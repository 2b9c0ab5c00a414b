/*
 * Decides when the daily send may happen and computes delays to the next send. shouldSend runs at
 * most one check per hour after the last attempt, loads the last send time from SendHistory and
 * finds the next day boundary. That boundary is shifted by a random offset when the configuration
 * allows. It then asks SendingHelper whether the window is open. The random offset is kept in
 * preferences, so it stays the same across restarts.
 */
package com.raltatia.datacollection.sending;

import android.content.Context;
import android.content.pm.PackageManager;

import com.raltatia.datacollection.SdkContext;
import com.raltatia.datacollection.configurations.SdkConfiguration;
import com.raltatia.datacollection.utils.SdkPreferences;
import com.raltatia.datacollection.utils.SdkUtils;

import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;

public class SendScheduler {
    /**
     * 0 means unknown and makes shouldSend reload it from SendHistory. A send sets it to now, and
     * ResetSendTask zeroes it 10 seconds later.
     */
    public static long lastSendTime;
    /**
     * 0 means not loaded yet. Once loaded, nothing in this class changes it.
     */
    public static long lastCheckTime;
    // 46800000 marks an offset that has not been chosen yet
    public static Integer randomOffset = Integer.valueOf(46800000);

    public static synchronized boolean shouldSend(SdkConfiguration config, SendHistory sendHistory) {
        if (SdkUtils.isDisabled()) {
            return false;
        }
        if (lastCheckTime == 0) {
            lastCheckTime = sendHistory.getLastAttemptTime(MeasurementUploader.SendType.DAILY);
        }
        // 3600000 ms is one hour. After a last attempt at 10:00, this returns false until 11:00.
        if (System.currentTimeMillis() < lastCheckTime + 3600000) {
            return false;
        }
        if (lastSendTime == 0) {
            lastSendTime = sendHistory.getLastSendTime(MeasurementUploader.SendType.DAILY);
        }
        if (lastSendTime == 0) {
            Context context = SdkContext.context;
            long installTime = 0;
            try {
                // If the lookup fails or the context is null, installTime stays 0, so lastSendTime
                // becomes -172800000, which lies far in the past.
                installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException | NullPointerException unused) {
            }
            // Never sent before: treat the last send as two days before installation
            lastSendTime = installTime - 172800000;
        } else if (lastSendTime > System.currentTimeMillis()) {
            // A last send time in the future clears the DAILY history. The cached lastSendTime
            // itself is kept.
            sendHistory.reset(MeasurementUploader.SendType.DAILY);
        }
        long nextDayStart = nextDayStart(lastSendTime, config.isRandomOffsetEnabled() ? getRandomOffset() : 0);
        // The time in ms from the last send to the next day boundary.
        long delay = nextDayStart - lastSendTime;
        boolean shouldSend;
        // Mode 2 passes delay as both bounds. Any other mode adds 57600000 ms (16 hours) to the
        // second bound, so a 5-hour delay gives 5 h and 21 h.
        if (config.getSendWindowMode() == 2) {
            SendingHelper sendingHelper = SendingHelper.Holder.INSTANCE;
            sendingHelper.config = config;
            shouldSend = sendingHelper.isSendWindowOpen(lastSendTime, delay, delay);
        } else {
            SendingHelper sendingHelper = SendingHelper.Holder.INSTANCE;
            sendingHelper.config = config;
            shouldSend = sendingHelper.isSendWindowOpen(lastSendTime, delay, (86400000 + delay) - 28800000);
        }
        if (shouldSend) {
            // A positive answer is recorded as now, and the timer clears it 10 s later so the next
            // check reads SendHistory again.
            lastSendTime = System.currentTimeMillis();
            Timer timer = new Timer();
            timer.schedule(new ResetSendTask(timer), 10000);
        }
        new StringBuilder("shouldSend() returned: ").append(shouldSend);
        return shouldSend;
    }

    public static long nextDayStart(long time, long offset) {
        // Rounds time up to a multiple of 86400000, then subtracts the offset. For time 129600000
        // and offset 3600000: ceil(1.5) gives 172800000, minus the offset gives 169200000, which
        // is not earlier than time and is returned. For time 86400000 and the same offset, the
        // result 82800000 is earlier than time, so a day is added, giving 169200000.
        long start = ((long) Math.ceil(time / 86400000.0d)) * 86400000 - offset;
        return start < time ? start + 86400000 : start;
    }

    public static long getDelayUntilNextSend(long time) {
        // Subtracting the time-zone offset puts the boundary at local midnight. Then one hour is
        // taken off and the random offset added. For example, 30 min to midnight with a +2 h
        // offset gives 30 − 60 + 120 = 90 min.
        long delay = nextDayStart(time, TimeZone.getDefault().getOffset(System.currentTimeMillis())) - time - 3600000 + getRandomOffset();
        // The raw value lies between −13 h and +35 h. The two folds bring it back into
        // 0..86400000.
        if (delay < 0) {
            delay += 86400000;
        }
        return delay > 86400000 ? delay - 86400000 : delay;
    }

    public static int getRandomOffset() {
        // 46800000 is 13 hours, outside the ±12 h random range, so it can never be taken for a
        // real offset.
        if (randomOffset == null || randomOffset.intValue() == 46800000) {
            randomOffset = Integer.valueOf(SdkPreferences.Holder.INSTANCE.getPreferences().getInt("pref_random_12_hour_offset", 46800000));
            if (randomOffset.intValue() == 46800000) {
                // A value in [−43200000, 43200000), that is ±12 hours. It is saved so later runs
                // reuse it.
                randomOffset = Integer.valueOf(new Random().nextInt(86400000) - 43200000);
                SdkPreferences.Holder.INSTANCE.getPreferences().edit().putInt("pref_random_12_hour_offset", randomOffset.intValue()).apply();
            }
        }
        return randomOffset.intValue();
    }
}
