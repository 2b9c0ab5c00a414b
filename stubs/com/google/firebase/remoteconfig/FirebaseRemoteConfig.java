package com.google.firebase.remoteconfig;

import android.app.AppGlobals;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import hr.dortera.android.free.R;

/**
 * Stand-in for Firebase Remote Config (not served here). No server is reached: the values are the
 * app's defaults, R.xml.remote_config_defaults (a defaultsMap of key/value entries), read on first
 * use.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
            instance.readDefaults(R.xml.remote_config_defaults);
        }
        return instance;
    }

    private void readDefaults(int xml) {
        XmlResourceParser parser = AppGlobals.getInitialApplication().getResources().getXml(xml);
        try {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable remote config defaults", e);
        } finally {
            parser.close();
        }
    }

    /** A missing key is false, as in the real library. */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.get(key));
    }
}
