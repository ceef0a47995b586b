// Stand-in for the ad SDK (not served here): the app-facing name of the load error l.
package com.google.android.gms.ads;

public class LoadAdError extends l {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
