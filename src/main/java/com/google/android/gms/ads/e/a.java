/*
 * Pairs a b response with a request ID string, and offers a static helper that reads request_id
 * from a JSON ad string.
 */
package com.google.android.gms.ads.e;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.ads.ye;

import org.json.JSONException;
import org.json.JSONObject;

@KeepForSdk
public class a {

    private final b a;
    private final String b;

    @KeepForSdk
    public a(b response, String requestId) {
        this.a = response;
        this.b = requestId;
    }

    @KeepForSdk
    public b a() {
        return this.a;
    }

    @KeepForSdk
    public String b() {
        return this.b;
    }

    @KeepForSdk
    public static String a(String adString) {
        // Null input returns "" instead of throwing, after a message is passed to ye.e.
        if (adString == null) {
            ye.e("adString passed to AdInfo.getRequestId() cannot be null. Returning empty string.");
            return "";
        }
        // A parse failure also returns "", and valid JSON without request_id returns "" through
        // optString's default; for example, {"request_id":"r1"} gives "r1".
        try {
            JSONObject json = new JSONObject(adString);
            return json.optString("request_id", "");
        } catch (JSONException ignored) {
            ye.e("Invalid adString passed to AdInfo.getRequestId(). Returning empty string.");
            return "";
        }
    }

}
