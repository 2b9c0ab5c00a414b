/*
 * Implements b_2. On the first call it fetches a string from e_2.j using the stored Context, and
 * every later call returns that same value.
 */
package com.google.firebase.crashlytics.b.m;

import android.content.Context;

import com.google.firebase.crashlytics.b.b.e_2;

public class a_2 implements b_2 {
    private final Context a;
    private String c;
    /**
     * Marks that the lookup has run. Without it, a null in c could not be told apart from "not yet
     * loaded", and e_2.j would be called again.
     */
    private boolean b = false;

    public a_2(Context context) {
        this.a = context;
    }

    @Override
    public String a() {
        // Loaded lazily once; the result is cached even when null.
        if (!this.b) {
            this.c = e_2.j(a);
            this.b = true;
        }

        if (c != null) {
            return c;
        }
        return null;
    }
}
