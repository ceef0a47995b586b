// Stand-in for the ad SDK (not served here): generates no query info; it reports a failure.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.e.c;

public final class ro {

    public ro(Context context, b_2 format, emu request) {
    }

    public void a(c callback) {
        callback.a("No query info: the ad service is not served here");
    }
}
