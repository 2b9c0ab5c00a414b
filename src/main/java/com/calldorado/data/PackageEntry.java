/*
 * An immutable pair of an integer id and a package name, built only from JSON through fromJson
 * with the keys id and packageName, which fall back to defaults when absent.
 */
package com.calldorado.data;

import org.json.JSONObject;

/**
 * A package of the package list, with the id given to it.
 */
public class PackageEntry {
    private final int id;
    private final String packageName;

    private PackageEntry(int id, String packageName) {
        this.id = id;
        this.packageName = packageName;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    static PackageEntry fromJson(JSONObject json) {
        return new PackageEntry(json.optInt("id"), json.optString("packageName"));
    }
}
