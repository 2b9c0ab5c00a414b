/*
 * Alarm-driven path to the core send. scheduleAlarm sets a one-shot alarm whose broadcast targets
 * this class. onEvent, reached only after the base class has confirmed initialisation, runs
 * MeasurementSender off the main thread and then sets is_first_core_reading_sent. register and
 * unregister do nothing, because the alarm's intent names this class directly.
 */
package com.raltatia.datacollection.sending;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver;
import com.raltatia.datacollection.utils.SdkPreferences;

public class SendingCoreReceiver extends SdkBroadcastReceiver {

    public static void scheduleAlarm(Context context, long delay) {
        Intent intent = new Intent(context, SendingCoreReceiver.class);
        // The fixed request code and FLAG_UPDATE_CURRENT give the same PendingIntent each time,
        // and AlarmManager.set replaces an alarm with a matching PendingIntent. At most one send
        // alarm is pending, and a new call moves it.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 20191009, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            try {
                // The alarm runs on wall-clock time and wakes the device. A
                // SecurityException is swallowed, and no alarm is set.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, broadcast);
            } catch (SecurityException unused) {
            }
        }
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public String getName() {
        return "SendingCoreReceiver";
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void onEvent(Intent intent) {
        // onReceive runs on the main thread, so the database and network work goes to AsyncTask's
        // serial background executor.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                MeasurementSender.sendPendingMeasurements();
                // Set once the pass returns, whatever happened to the individual uploads.
                SdkPreferences.Holder.INSTANCE.getPreferences().edit().putBoolean("is_first_core_reading_sent", true).apply();
            }
        });
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void register() {
    }

    @Override // com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver
    public void unregister() {
    }
}
