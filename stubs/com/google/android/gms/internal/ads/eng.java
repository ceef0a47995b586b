// Stand-in for the ad SDK (not served here): query info, holding a query string and its Bundle.
package com.google.android.gms.internal.ads;

import android.os.Bundle;

import com.google.android.gms.ads.e.b;

public final class eng {

    private final String query;
    private final Bundle bundle;

    public eng(String query, Bundle bundle) {
        this.query = query;
        this.bundle = bundle;
    }

    public String a() {
        return query;
    }

    public Bundle b() {
        return bundle;
    }

    /**
     * The request id of the query info: its query string.
     */
    public static String a(b info) {
        return info.a();
    }
}
