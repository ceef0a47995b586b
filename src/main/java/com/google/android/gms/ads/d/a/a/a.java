package com.google.android.gms.ads.d.a.a;

/**
 * The media type that b.a() reads from the ad's JSON.
 */
public enum a {
    DISPLAY,
    VIDEO,
    UNKNOWN
}
