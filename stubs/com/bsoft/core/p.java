// Stand-in for the maker's ad library: the loaded native ads (none here, since no ad loads).
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class p {
    private static final p instance = new p();
    private final List<UnifiedNativeAd> ads = new ArrayList<>();

    public static p a() {
        return instance;
    }

    public void a(UnifiedNativeAd ad) {
        ads.add(ad);
    }

    public List<UnifiedNativeAd> b() {
        return ads;
    }

    public void c() {
        ads.clear();
    }
}
