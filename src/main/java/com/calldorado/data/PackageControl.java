/*
 * Parses and serializes a dated list of ClientEntry items, and finds an entry by clid with a
 * linear scan. The date travels as epoch milliseconds under date and the entries as an array under
 * clients, so toJson writes back the same shape fromJson reads. Entries come only from JSON, and
 * the list keeps the array's order.
 */
package com.calldorado.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The client apps that share the SDK, as of a date.
 */
public class PackageControl {
    private final Date date;
    private final List<ClientEntry> clients = new ArrayList<>();

    private PackageControl(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public ClientEntry findByClid(String clid) {
        for (ClientEntry client : clients) {
            // The first matching entry wins if two share a clid, and no match returns null.
            if (client.getClid().equals(clid)) {
                return client;
            }
        }
        return null;
    }

    public static PackageControl fromJson(JSONObject json) {
        PackageControl packageControl = new PackageControl(new Date(json.optLong("date")));
        JSONArray clients = json.optJSONArray("clients");
        // A missing clients array leaves the list empty instead of failing, because the null test
        // is part of the loop condition.
        for (int i = 0; clients != null && i < clients.length(); i++) {
            packageControl.clients.add(ClientEntry.fromJson(clients.optJSONObject(i)));
        }
        return packageControl;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (ClientEntry client : clients) {
            array.put(client.toJson());
        }
        return new JSONObject().put("date", date.getTime()).put("clients", array);
    }
}
