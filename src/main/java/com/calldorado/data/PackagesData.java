/*
 * Parses the two optional sections of a broadcast payload. Each field is filled only when its key
 * holds a JSON object, so either getter can return null and callers must treat null as absent
 * data. Each section is parsed by its own class's fromJson.
 */
package com.calldorado.data;

import org.json.JSONObject;

/**
 * What another app broadcasts: its package list and its package control, each of which may be
 * missing.
 */
public class PackagesData {
    private PackageList packageList;
    private PackageControl packageControl;

    public PackageList getPackageList() {
        return packageList;
    }

    public PackageControl getPackageControl() {
        return packageControl;
    }

    public static PackagesData fromJson(JSONObject json) {
        PackagesData data = new PackagesData();
        JSONObject packageList = json.optJSONObject("packageList");
        if (packageList != null) {
            data.packageList = PackageList.fromJson(packageList);
        }
        JSONObject packageControl = json.optJSONObject("packageControl");
        if (packageControl != null) {
            data.packageControl = PackageControl.fromJson(packageControl);
        }
        return data;
    }
}
