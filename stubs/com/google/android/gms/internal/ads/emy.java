// Stand-in for the ad SDK (not served here): an interstitial that keeps its settings and never loads.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.doubleclick.a;
import com.google.android.gms.ads.doubleclick.c;
import com.google.android.gms.ads.doubleclick.e;
import com.google.android.gms.ads.w;

public final class emy {

    private c_2 adListener;
    private a appEventListener;
    private c customRenderedListener;
    private String adUnitId;
    private boolean manualImpressions;

    public emy(Context context, e owner) {
    }

    public c_2 a() {
        return adListener;
    }

    public void a(c_2 adListener) {
        this.adListener = adListener;
    }

    public a c() {
        return appEventListener;
    }

    public void a(a appEventListener) {
        this.appEventListener = appEventListener;
    }

    public c d() {
        return customRenderedListener;
    }

    public void a(c listener) {
        this.customRenderedListener = listener;
    }

    public String b() {
        return adUnitId;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean f() {
        return manualImpressions;
    }

    public void b(boolean manualImpressions) {
        this.manualImpressions = manualImpressions;
    }

    /**
     * isLoaded: no ad loads here.
     */
    public boolean e() {
        return false;
    }

    /**
     * Posts the no-ad report to the main looper, so it reaches the listener held when it runs
     * (a listener set right after the load still hears it).
     */
    public void a(emu request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(3);
                adListener.onAdFailedToLoad(new LoadAdError(3, "No ad: the ad service is not served here"));
            }
        });
    }

    /**
     * show: there is nothing to show.
     */
    public void j() {
    }

    /**
     * Mediation adapter class name: none.
     */
    public String h() {
        return null;
    }

    public w i() {
        return null;
    }
}
