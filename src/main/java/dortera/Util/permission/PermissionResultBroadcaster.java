/*
 * Sends a permission request's outcome as one in-process broadcast through LocalBroadcastManager.
 * The granted and denied sets become two string-array extras on a single intent.
 */
package dortera.Util.permission;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Set;

public class PermissionResultBroadcaster {

    private final Context context;

    public PermissionResultBroadcaster(Context context) {
        this.context = context;
    }

    public void broadcastPermissionResults(Set<String> grantedPermissions, Set<String> deniedPermissions){
        Intent intent = new Intent("com.intentfilter.androidpermissions.PERMISSIONS_REQUEST");
        // The arrays are sized from the sets, so an empty set gives an empty array extra.
        intent.putExtra("hr.dortera.android.free.PERMISSIONS_GRANTED",grantedPermissions.toArray(new String[grantedPermissions.size()]));
        intent.putExtra("hr.dortera.android.free.PERMISSIONS_DENIED",deniedPermissions.toArray(new String[deniedPermissions.size()]));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
