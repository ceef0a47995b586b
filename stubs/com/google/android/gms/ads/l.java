// Stand-in for the ad SDK (not served here): a load error, keeping its code and message.
package com.google.android.gms.ads;

public class l {

    private final int code;
    private final String message;

    public l(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
