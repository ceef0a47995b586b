// Stand-in for the ad SDK (not served here): tracks no clicks; each url request reports a failure.
package com.google.android.gms.internal.ads;

import android.net.Uri;
import android.view.MotionEvent;

import com.google.android.gms.ads.e.e;
import com.google.android.gms.ads.e.f;

import java.util.List;

public final class rq {

    private final rr views;
    private MotionEvent touch;

    public rq(rr views) {
        this.views = views;
    }

    public void a(List<Uri> clickUrls, f callback) {
        callback.a("Nothing is tracked here: the ad service is not served");
    }

    public void a(Uri clickUrl, e callback) {
        callback.a("Nothing is tracked here: the ad service is not served");
    }

    public void a(MotionEvent touch) {
        this.touch = touch;
    }
}
