/*
 * Wraps an eng and forwards two getters to it, while c() passes this wrapper to eng's static a.
 * The static a starts a load: it builds an ro from the context, the request and optional options,
 * then hands the c callback to it.
 */
package com.google.android.gms.ads.e;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.ads.eng;
import com.google.android.gms.internal.ads.ro;

@KeepForSdk
public class b {

    private final eng a;

    public b(eng engine) {
        this.a = engine;
    }

    @KeepForSdk
    public String a() {
        return this.a.a();
    }

    @KeepForSdk
    public Bundle b() {
        return this.a.b();
    }

    @KeepForSdk
    public String c() {
        return eng.a(this);
    }

    @KeepForSdk
    public static void a(Context context, b_2 request, @Nullable e_2 adOptions,
            c callback) {
        // A null adOptions becomes a null third argument; otherwise its g() result goes to ro.
        new ro(context, request,
                adOptions == null ? null : adOptions.g()).a(callback);
    }
}
