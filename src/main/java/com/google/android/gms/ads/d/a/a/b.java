/*
 * Wraps a JSON object, classifies it by its integer media_type field, and derives a string from
 * that class.
 */
package com.google.android.gms.ads.d.a.a;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class b {

    private final JSONObject a_4;

    public b(JSONObject json) {
        this.a_4 = json;
    }

    public a a() {
        // A missing or non-numeric media_type makes optInt return -1, which falls to UNKNOWN; for
        // example, 1 gives VIDEO.
        switch (this.a_4.optInt("media_type", -1)) {
            case 0:
                return a.DISPLAY;
            case 1:
                return a.VIDEO;
            default:
                return a.UNKNOWN;
        }
    }

    @Nullable
    public String b() {
        // Only DISPLAY returns null; VIDEO and UNKNOWN both return "javascript".
        switch (a()) {
            case DISPLAY:
                return null;
            default:
                return "javascript";
        }
    }
}
