/*
 * A load-callback base with three empty handlers: an error object, a deprecated int code, and
 * success.
 */
package com.google.android.gms.ads.f;

import com.google.android.gms.ads.l;

public class e {

    public void a(l errorCode) {
    }

    @Deprecated
    public void a(int errorCode) {
    }

    public void a() {
    }
}
