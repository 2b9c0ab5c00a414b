/*
 * Copies EULA and privacy-policy acceptance from a condition map into the opt-in preferences on
 * each broadcast, then may start third-party components tagged "upgrade". A one-time flag in
 * default shared preferences gates the first run on coarse-location permission or acceptance;
 * later runs start them with no check.
 */
package dortera;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.calldorado.Calldorado;
import com.calldorado.optin.PreferencesManager;
import dortera.thirdparty.ThirdPartyManager;

import java.util.Map;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class UpgradeReceiver extends BroadcastReceiver {
    private static String TAG = "UpgradeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferencesManager oPreferencesManager = PreferencesManager.getInstance(context);
        boolean accepted = false;
        Map<Calldorado.Condition, Boolean> oMap = Calldorado.a(context);

        // Each entry is null-checked before it is unboxed to boolean, which would otherwise throw.
        // The privacy-policy check runs second, so when both entries exist its value decides
        // accepted: for example, EULA true with policy false leaves accepted false.
        if (oMap.get(Calldorado.Condition.EULA) != null) {
            oPreferencesManager.setEulaAccepted(oMap.get(Calldorado.Condition.EULA));
            accepted = oMap.get(Calldorado.Condition.EULA);
        }
        if (oMap.get(Calldorado.Condition.PRIVACY_POLICY) != null) {
            oPreferencesManager.setPpAccepted(oMap.get(Calldorado.Condition.PRIVACY_POLICY));
            accepted = oMap.get(Calldorado.Condition.PRIVACY_POLICY);
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The reloaded flag is written whether or not the permission-or-acceptance test passes, so
        // this first-run branch and its check happen only once.
        if (!sharedPrefs.getBoolean("dau_3rd_party_user_reloaded", false)) {
            Log.d(TAG, "onReceive: ");
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED || accepted) {
                sharedPrefs.edit().putBoolean("accepted_key", true).commit();
                Log.d(TAG, "onReceive: optin screen shown before");
                ThirdPartyManager.runThirdParties(context, "upgrade");
            }
            sharedPrefs.edit().putBoolean("dau_3rd_party_user_reloaded", true).apply();
        } else {
            ThirdPartyManager.runThirdParties(context, "upgrade");
        }
    }
}
