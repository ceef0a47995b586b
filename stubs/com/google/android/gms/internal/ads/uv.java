// Stand-in for the ad SDK (not served here): a rewarded ad that keeps its settings and never loads.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.l;
import com.google.android.gms.ads.s;
import com.google.android.gms.ads.w;
import com.google.android.gms.ads.f.a;
import com.google.android.gms.ads.f.b;
import com.google.android.gms.ads.f.d;
import com.google.android.gms.ads.f.e;
import com.google.android.gms.ads.f.f;

public final class uv {

    private final String adUnitId;
    private f options;
    private a callback;
    private s paidEventListener;

    public uv(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String a() {
        return adUnitId;
    }

    /**
     * Reports at once through the failure hook that no ad loaded.
     */
    public void a(emu request, e loadCallback) {
        loadCallback.a(new l(3, "No ad: the ad service is not served here"));
    }

    public void a(f options) {
        this.options = options;
    }

    public void a(a callback) {
        this.callback = callback;
    }

    public void a(s listener) {
        this.paidEventListener = listener;
    }

    public Bundle b() {
        return new Bundle();
    }

    /**
     * isLoaded: no ad loads here.
     */
    public boolean c() {
        return false;
    }

    /**
     * show: there is nothing to show.
     */
    public void a(Activity activity, d adCallback) {
    }

    public void a(Activity activity, d adCallback, boolean immersive) {
    }

    /**
     * The default reward item.
     */
    public b d() {
        return b.a;
    }

    public w e() {
        return null;
    }
}
