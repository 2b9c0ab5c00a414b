/*
 * Holds one client's clid and last-seen time, read from and written back to JSON under the keys
 * clid and lastSeen. The clid is fixed at construction, and only lastSeen can change afterwards.
 * fromJson is the only way to build an entry, so missing keys fall back to the defaults of
 * optString and optLong.
 */
package com.calldorado.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client app of the package control, known by its clid, with the time it was last seen.
 */
public class ClientEntry {
    private final String clid;
    private long lastSeen;

    private ClientEntry(String clid, long lastSeen) {
        this.clid = clid;
        this.lastSeen = lastSeen;
    }

    String getClid() {
        return clid;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    static ClientEntry fromJson(JSONObject json) {
        return new ClientEntry(json.optString("clid"), json.optLong("lastSeen"));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("clid", clid).put("lastSeen", lastSeen);
    }
}
