/*
 * Contract for turning a g_2 request and a boolean flag into a JSONObject.
 */
package com.google.firebase.crashlytics.b.k.b;

import com.google.firebase.crashlytics.settings.model.g_2;

import org.json.JSONObject;

public abstract interface d_2 {
    JSONObject a(g_2 request, boolean flag);
}
