package com.calldorado.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.data.PackageControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Calldorado SDK's client configuration (an ad SDK, not rebuilt): the values
 * the code gets and sets, kept in preferences. No server gives a clid here.
 */
public class ClientConfig {
    public static final String PREFS = "calldorado";

    private final SharedPreferences prefs;

    ClientConfig(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getClid() {
        return prefs.getString("clid", null);
    }

    public PackageControl getPackageControl() {
        String json = prefs.getString("packageControl", null);
        try {
            return json == null ? null : PackageControl.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public void setPackageControl(PackageControl packageControl) {
        try {
            prefs.edit().putString("packageControl", packageControl.toJson().toString()).apply();
        } catch (JSONException e) {
            Logger.e("ClientConfig", e.getMessage());
        }
    }

    public void setPackageId(int packageId) {
        prefs.edit().putInt("packageId", packageId).apply();
    }

    public void setPrimaryPackageName(String packageName) {
        prefs.edit().putString("primaryPackageName", packageName).apply();
    }

    public void setWicPosition(int wicPosition) {
        prefs.edit().putInt("wicPosition", wicPosition).apply();
    }

    public boolean isDebugLogging() {
        return prefs.getBoolean("debugLogging", false);
    }

    public void setDebugLogging(Context context, boolean debugLogging) {
        prefs.edit().putBoolean("debugLogging", debugLogging).apply();
    }

    public void setDebugCode(int debugCode) {
        prefs.edit().putInt("debugCode", debugCode).apply();
    }

    public void setServiceStarted(boolean serviceStarted) {
        prefs.edit().putBoolean("serviceStarted", serviceStarted).apply();
    }
}
