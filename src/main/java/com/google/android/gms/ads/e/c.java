/*
 * A callback base with two empty methods, so any call that is not overridden does nothing.
 */
package com.google.android.gms.ads.e;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public class c {

    @KeepForSdk
    public void a(b response) {
    }

    @KeepForSdk
    public void a(String errorMessage) {
    }
}
