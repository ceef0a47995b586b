/*
 * A callback base with empty handlers for an error message or a single Uri.
 */
package com.google.android.gms.ads.e;

import android.net.Uri;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public class e {

    @KeepForSdk
    public void a(String errorMessage) {
    }

    @KeepForSdk
    public void a(Uri url) {
    }
}
