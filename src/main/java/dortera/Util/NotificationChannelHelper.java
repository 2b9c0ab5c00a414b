/*
 * Registers a notification channel with the fixed id PLAYER_SERVICE_CHANNEL_ID, using the caller's
 * name and importance, through the system NotificationManager.
 */
package dortera.Util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Creates the one channel that every notification of the services is built on. Creating an
 * existing channel again only updates its name.
 */
public class NotificationChannelHelper {

    public static void createChannel(String name, int importance, Context context) {
        // NotificationChannel exists only from API 26, so on older releases the method returns
        // without touching the manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("PLAYER_SERVICE_CHANNEL_ID", name, importance));
        }
    }
}
