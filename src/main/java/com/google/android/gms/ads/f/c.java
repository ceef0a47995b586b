/*
 * A facade that checks its context and ad unit ID, then forwards every operation to one uv engine.
 * Showing takes an Activity and a d callback, and one overload also passes an immersive flag.
 * Options, callbacks and a paid-event listener are set through single-argument forwards.
 */
package com.google.android.gms.ads.f;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.s;
import com.google.android.gms.ads.w;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.uv;

public final class c {

    private final uv a;

    /**
     * A null context or ad unit ID throws before any uv is created.
     */
    public c(Context context, String adUnitId) {
        Preconditions.checkNotNull(context, "context cannot be null");
        Preconditions.checkNotNull(adUnitId, "adUnitID cannot be null");
        this.a = new uv(context, adUnitId);
    }

    /**
     * Both load overloads reduce the request to its internal form, e_2 through g() and the
     * doubleclick request through k(), and pass the callback unchanged.
     */
    @RequiresPermission("android.permission.INTERNET")
    public final void a(e_2 adRequest, e adLoadCallback) {
        this.a.a(adRequest.g(), adLoadCallback);
    }

    @RequiresPermission("android.permission.INTERNET")
    public final void a(com.google.android.gms.ads.doubleclick.d adRequest, e adLoadCallback) {
        this.a.a(adRequest.k(), adLoadCallback);
    }

    @Deprecated
    public final String a() {
        return this.a.a();
    }

    public final void a(f options) {
        this.a.a(options);
    }

    public final void a(a callback) {
        this.a.a(callback);
    }

    public final Bundle b() {
        return this.a.b();
    }

    public final boolean c() {
        return this.a.c();
    }

    /**
     * The three-argument overload also passes an immersive flag; this one leaves that choice to
     * uv.
     */
    public final void a(Activity activity, d adCallback) {
        this.a.a(activity, adCallback);
    }

    public final void a(Activity activity, d adCallback,
            boolean isImmersive) {
        this.a.a(activity, adCallback, isImmersive);
    }

    /**
     * May return null, as the annotation states, and so may e().
     */
    @Nullable
    public final b d() {
        return this.a.d();
    }

    @Nullable
    public final w e() {
        return this.a.e();
    }

    public final void a(@Nullable s onPaidEventListener) {
        this.a.a(onPaidEventListener);
    }
}
