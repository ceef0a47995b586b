// Stand-in for the maker's ad library: the interstitial ad. No ad here, so nothing to show.
package com.bsoft.core;

import android.content.Context;

public class c {
    // Shows the interstitial.
    public static void a() {
    }

    public static void a(Context context, String adUnitId) {
    }

    public static void b() {
    }
}
