/*
 * Reports whether the app's own process is at foreground importance. It scans the running
 * processes the system lists and matches each one against the application's process name.
 */
package dortera.Util.process;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ForegroundChecker {
    private Context context;

    public ForegroundChecker(Context context) {
        this.context = context;
    }

    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processinfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processinfos) {
            // Only the first process with the app's name is considered
            if (processInfo.processName.equals(context.getApplicationInfo().processName)) {
                // Any importance other than IMPORTANCE_FOREGROUND, such as visible or service,
                // gives false.
                return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // Reached when no listed process carries the app's process name, so absence counts as not
        // in the foreground.
        return false;
    }
}
