package com.cuebiq.cuebiqsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Cuebiq location-data SDK (not served here): it keeps what it is told in its own
 * preferences, "cuebiq_sdk", and collects and sends nothing.
 */
public class CuebiqSDK {

    public enum RegulationConsentFlow {
        CONSENT_NOTICE, EXPANSION_NOTICE, SETTINGS
    }

    public static void initialize(Context context) {
        prefs(context).edit().putBoolean("initialized", true).apply();
    }

    public static void setDataCollectionEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("collection_enabled", enabled).apply();
    }

    public static void userUpdatedConsentGranting(Context context, boolean granted, RegulationConsentFlow flow, String text) {
        prefs(context).edit().putBoolean("consent_granted", granted).putString("consent_flow", flow.name())
                .putString("consent_text", text).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cuebiq_sdk", Context.MODE_PRIVATE);
    }
}
