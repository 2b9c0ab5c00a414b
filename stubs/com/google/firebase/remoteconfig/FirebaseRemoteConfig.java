package com.google.firebase.remoteconfig;

import android.app.AppGlobals;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import hr.dortera.android.free.R;

/**
 * Stand-in for Firebase Remote Config (not served here). No server is reached: the values are the
 * app's defaults, R.xml.remote_config_defaults (a defaultsMap of key/value entries), read on first
 * use and again by setDefaultsAsync; a fetch activates only what a test's own call served. The
 * tasks are completed ones of the served play-services-tasks.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String> served = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
            // The library reads no defaults unasked; this stub reads the app's on first use.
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

    /** The fetch interval has no use without a server. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** The defaults of the given XML replace the values. */
    public Task<Void> setDefaultsAsync(int xml) {
        // Also drops fetched values, which the library keeps apart from defaults.
        values.clear();
        readDefaults(xml);
        return Tasks.forResult(null);
    }

    /**
     * What a server would serve, for fetchAndActivate to put over the defaults. No server is
     * reached: only a test's own call serves a value.
     */
    public void serve(String key, String value) {
        served.put(key, value);
    }

    /** Activates what was served; true when that was anything. */
    public Task<Boolean> fetchAndActivate() {
        values.putAll(served);
        // True even when nothing new was activated, unlike the library.
        return Tasks.forResult(!served.isEmpty());
    }

    /** A missing key is false, as in the real library. */
    public boolean getBoolean(String key) {
        // Only "true" counts; the library also takes 1, t, yes, y and on.
        return Boolean.parseBoolean(values.get(key));
    }

    /** A missing key is the empty string, as in the real library. */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
