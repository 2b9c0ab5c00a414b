/*
 * Parses a dated, ordered list of PackageEntry items from JSON and exposes it as an Iterable in
 * array order. The date is read as epoch milliseconds. Entries can only be added during fromJson,
 * which is package-private.
 */
package com.calldorado.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The packages that carry the SDK, first the primary one, as of a date.
 */
public class PackageList {
    private final Date date;
    private final List<PackageEntry> packages = new ArrayList<>();

    private PackageList(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public Iterable<PackageEntry> getPackages() {
        return packages;
    }

    static PackageList fromJson(JSONObject json) {
        PackageList packageList = new PackageList(new Date(json.optLong("date")));
        JSONArray packages = json.optJSONArray("packages");
        // A missing packages array gives an empty list, and a missing date becomes the epoch
        // because optLong falls back to zero.
        for (int i = 0; packages != null && i < packages.length(); i++) {
            packageList.packages.add(PackageEntry.fromJson(packages.optJSONObject(i)));
        }
        return packageList;
    }
}
