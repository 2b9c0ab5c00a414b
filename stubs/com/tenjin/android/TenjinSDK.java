package com.tenjin.android;

import android.content.Context;

/**
 * Stand-in for the Tenjin attribution SDK (not served here). It keeps the API key it is given and
 * counts the sessions it is told to open; nothing is sent anywhere.
 */
public class TenjinSDK {
    private static TenjinSDK instance;

    private String apiKey;
    private int connects;

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK();
        }
        instance.apiKey = apiKey;
        return instance;
    }

    /**
     * Unlike the real Tenjin SDK, which reports a session to Tenjin, this only increments a
     * counter.
     */
    public void connect() {
        connects++;
    }
}
