// Stand-in for the ad SDK (not served here): a native ad loader that never delivers an ad; it hands on to emy.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.internal.ads.emy;

public class AdLoader {

    private final emy ad;

    private AdLoader(Builder builder) {
        this.ad = new emy(builder.context, null);
        ad.a(builder.adListener);
    }

    /**
     * The no-ad report reaches the listener on the main looper, as a real load ends later.
     */
    public void loadAds(AdRequest request, int count) {
        ad.a(request.g());
    }

    public static final class Builder {

        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private final Context context;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
