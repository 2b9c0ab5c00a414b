/*
 * Immutable holder for nine values: seven strings, one l and one int. The constructor assigns them
 * once, in argument order, to public final fields, and the class has no other logic.
 */
package com.google.firebase.crashlytics.b.k.a;

import com.google.firebase.crashlytics.b.b.l;

public class g_2 {
    public final String a;
    public final l e;
    public final String b;
    public final String g;
    public final String c;
    public final int i;
    public final String h;
    public final String f;
    public final String d;

    public g_2(String a, String b, String c, String d, l e, String f, String g, String h, int i) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
    }
}
