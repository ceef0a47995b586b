// Stand-in for the ad SDK (not served here): its logger.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class ye {

    public static void e(String message) {
        Log.w("Ads", message);
    }
}
