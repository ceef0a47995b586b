package com.google.android.gms.ads.f;

/**
 * Show callback handed to c.a(Activity, d); no hook of it is called here.
 */
public class d {
}
