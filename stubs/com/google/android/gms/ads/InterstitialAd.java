// Stand-in for the ad SDK (not served here): an interstitial that never loads; it hands on to emy.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.emy;

public class InterstitialAd {

    private final emy ad;

    public InterstitialAd(Context context) {
        this.ad = new emy(context, null);
    }

    public void setAdUnitId(String adUnitId) {
        ad.a(adUnitId);
    }

    /**
     * The failure reaches the listener set by the time the main looper runs the report.
     */
    public void loadAd(AdRequest request) {
        ad.a(request.g());
    }

    public void setAdListener(AdListener listener) {
        ad.a(listener);
    }

    /**
     * isLoaded: always false.
     */
    public boolean c() {
        return ad.e();
    }

    /**
     * show: there is nothing to show.
     */
    public void f() {
        ad.j();
    }
}
