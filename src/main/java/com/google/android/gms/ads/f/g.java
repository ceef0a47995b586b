/*
 * The default b reached through b.a, returning an empty string and the integer 1.
 */
package com.google.android.gms.ads.f;

final class g implements b {

    @Override
    public final String a() {
        return "";
    }

    @Override
    public final int b() {
        return 1;
    }
}
