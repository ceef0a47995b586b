/*
 * A callback base with empty handlers for an error message or a list of Uris, matching d's list
 * overload.
 */
package com.google.android.gms.ads.e;

import android.net.Uri;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.List;

@KeepForSdk
public class f {

    @KeepForSdk
    public void a(String errorMessage) {
    }

    @KeepForSdk
    public void a(List<Uri> urls) {
    }
}
