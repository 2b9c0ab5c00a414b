package com.calldorado;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.calldorado.android.ui.views.custom.CalldoradoCustomView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Calldorado SDK's main class (a caller-ID and ad SDK, not rebuilt): the members
 * the app calls. Stats are only logged; the accepted conditions are kept in the app's preferences;
 * the view the app hands it for the in-call overlay is kept, and no overlay shows it.
 */
public class Calldorado {
    private static final String TAG = "Calldorado";

    private static CalldoradoCustomView wicActionCustomView;

    private static final List<String> EEA_COUNTRIES = Arrays.asList("at", "be", "bg", "hr", "cy", "cz", "dk", "ee",
            "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es",
            "se", "is", "li", "no");

    public enum Condition {
        EULA, PRIVACY_POLICY
    }

    /**
     * Whether the user is in the EEA, where consent is asked: by the SIM's country, else the
     * locale's.
     */
    public static boolean b(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return EEA_COUNTRIES.contains(country.toLowerCase(Locale.ROOT));
    }

    /**
     * Stores the conditions the user accepted or refused.
     */
    public static void b(Context context, HashMap<Condition, Boolean> conditions) {
        SharedPreferences.Editor editor = conditions(context).edit();
        for (Map.Entry<Condition, Boolean> condition : conditions.entrySet()) {
            editor.putBoolean(condition.getKey().name(), condition.getValue());
        }
        editor.apply();
    }

    /**
     * The stored conditions; one never answered has no entry.
     */
    public static Map<Condition, Boolean> a(Context context) {
        SharedPreferences stored = conditions(context);
        Map<Condition, Boolean> conditions = new HashMap<>();
        for (Condition condition : Condition.values()) {
            if (stored.contains(condition.name())) {
                conditions.put(condition, stored.getBoolean(condition.name(), false));
            }
        }
        return conditions;
    }

    public static void setWicActionCustomView(CalldoradoCustomView view) {
        wicActionCustomView = view;
    }

    public static void a(Context context, String stat) {
        sendStat(context, stat);
    }

    public static void sendStat(Context context, String stat) {
        Log.d(TAG, "sendStat: " + stat);
    }

    private static SharedPreferences conditions(Context context) {
        return context.getSharedPreferences("calldorado_conditions", Context.MODE_PRIVATE);
    }
}
