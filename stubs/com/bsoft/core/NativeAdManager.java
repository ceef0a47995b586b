// Stand-in for the maker's ad library: another name for the loaded native ads of p.
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public class NativeAdManager {
    private static final NativeAdManager instance = new NativeAdManager();

    public static NativeAdManager getInstance() {
        return instance;
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return p.a().b();
    }
}
