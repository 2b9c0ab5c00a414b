package com.raltatia.datacollection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.raltatia.datacollection.a.a_2;
import com.raltatia.datacollection.a.g_2;
import com.raltatia.datacollection.a.h;
import com.raltatia.datacollection.d.b_2;
import com.raltatia.datacollection.schedules.Monitor;
import com.raltatia.datacollection.schedules.monitors.PhoneCallEndedReceiver;
import com.raltatia.datacollection.schedules.monitors.PhoneCallStartedReceiver;
import com.raltatia.datacollection.schedules.monitors.ScreenOffReceiver;
import com.raltatia.datacollection.schedules.monitors.ScreenOnReceiver;
import com.raltatia.datacollection.schedules.monitors.ShutdownReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiConnectedReceiver;
import com.raltatia.datacollection.sending.SendingCoreReceiver;
import com.raltatia.datacollection.sending.SendingCoreService;
import com.raltatia.datacollection.utils.SdkPreferences;
import com.raltatia.datacollection.utils.SdkUtils;

/**
 * Plain stand-in for the data-collection SDK's public entry point, under the obfuscated names the
 * app uses: initialise, start and stop collection, and delete what the SDK stored.
 */
public class e_2 {
    // The ids SendingCoreService.schedule and SendingCoreReceiver.scheduleAlarm schedule under
    private static final int SEND_JOB_ID = -1930356100;
    private static final int SEND_ALARM_REQUEST_CODE = 20191009;
    private static final long SEND_DELAY = 3600000;

    /**
     * Whether the SDK has been initialised in this process.
     */
    public static boolean a(Context context) {
        return SdkContext.context != null && SdkPreferences.Holder.INSTANCE.getInitialisationTime() > 0;
    }

    /**
     * Stores the configuration, initialises the SDK and, when enabled, starts collection.
     */
    public static void a(Context context, g_2 config, boolean enabled) throws a_2, h {
        if (config == null || TextUtils.isEmpty(config.configuration)) {
            throw new a_2("No configuration");
        }
        SdkUtils.updateContext(context);
        SdkPreferences.Holder.INSTANCE.getPreferences().edit().putString(SdkPreferences.CONFIGURATION, config.configuration).apply();
        SdkUtils.initialize(context);
        if (enabled) {
            b(context);
        }
    }

    /**
     * Starts every monitor and schedules the sending job, or its alarm where the job cannot run.
     */
    public static void b(Context context) throws h {
        if (!a(context)) {
            throw new h("Not initialised");
        }
        for (Monitor monitor : monitors()) {
            monitor.startMonitoring();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SendingCoreService.schedule(context, SEND_DELAY);
        } else {
            SendingCoreReceiver.scheduleAlarm(context, SEND_DELAY);
        }
    }

    /**
     * Stops every monitor and cancels the sending job or alarm.
     */
    public static void c(Context context) {
        for (Monitor monitor : monitors()) {
            monitor.stopMonitoring();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(SEND_JOB_ID);
        } else {
            Intent intent = new Intent(context, SendingCoreReceiver.class);
            PendingIntent alarm = PendingIntent.getBroadcast(context, SEND_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
        }
    }

    /**
     * Deletes the SDK's preferences, its configuration included, and reports whether that worked.
     */
    public static void a(Context context, b_2 callback) {
        SdkUtils.updateContext(context);
        callback.a(SdkPreferences.Holder.INSTANCE.getPreferences().edit().clear().commit());
    }

    private static Monitor[] monitors() {
        return new Monitor[]{ScreenOnReceiver.getInstance(), ScreenOffReceiver.getInstance(), ShutdownReceiver.getInstance(),
                PhoneCallStartedReceiver.getInstance(), PhoneCallEndedReceiver.getInstance(), WifiConnectedReceiver.getInstance()};
    }
}
