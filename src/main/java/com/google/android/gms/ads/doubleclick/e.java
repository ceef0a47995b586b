/*
 * A loader wrapper that forwards each call to one emy built from the context and this wrapper.
 * Listeners and the ad unit ID go in through setters and come back through paired getters. Loading
 * passes only the request's emu, taken from d.k().
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.i;
import com.google.android.gms.ads.w;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.emy;

public final class e {

    private final emy a;

    public e(Context context) {
        // The emy receives this wrapper as well as the context.
        this.a = new emy(context, this);
        Preconditions.checkNotNull(context, "Context cannot be null");
    }

    /**
     * The body is empty, so a listener passed here is dropped; only the c_2 overload reaches the
     * engine.
     */
    @Deprecated
    @KeepForSdk
    public final void a(i adListener) {
    }

    public final c_2 a() {
        return this.a.a();
    }

    public final void a(c_2 adListener) {
        this.a.a(adListener);
    }

    public final void a(a appEventListener) {
        this.a.a(appEventListener);
    }

    public final a c() {
        return this.a.c();
    }

    public final void a(c listener) {
        this.a.a(listener);
    }

    public final c d() {
        return this.a.d();
    }

    public final void a(String adUnitId) {
        this.a.a(adUnitId);
    }

    public final String b() {
        return this.a.b();
    }

    public final boolean e() {
        return this.a.e();
    }

    /**
     * Passes d.k(), so the engine sees the request's emu rather than the d wrapper.
     */
    @RequiresPermission("android.permission.INTERNET")
    public final void a(d request) {
        this.a.a(request.k());
    }

    /**
     * Names shift from here on: a(boolean) calls emy.b, h() calls j(), and g() calls h().
     */
    public final void a(boolean enabled) {
        this.a.b(enabled);
    }

    public final boolean f() {
        return this.a.f();
    }

    public final void h() {
        this.a.j();
    }

    @Deprecated
    public final String g() {
        return this.a.h();
    }

    @Nullable
    public final w i() {
        return this.a.i();
    }
}
