/*
 * Routes click URLs and touch events for an ad view through an rq built from an rr that the nested
 * builder fills. The builder takes the view in its constructor and optionally a map of clickable
 * views, then a() wraps the rr. The single-URL overload reports through an e callback and the list
 * overload through an f callback.
 */
package com.google.android.gms.ads.e;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.ads.rq;
import com.google.android.gms.internal.ads.rr;

import java.util.List;
import java.util.Map;

@KeepForSdk
public final class d {

    private final rq a_4;

    private d(a builder) {
        // The rq is built from the builder's rr, so view settings must be made before a().
        this.a_4 = new rq(builder.a);
    }

    @KeepForSdk
    public final void a(List<Uri> clickUrls, f callback) {
        this.a_4.a(clickUrls, callback);
    }

    @KeepForSdk
    public final void a(Uri clickUrl, e callback) {
        this.a_4.a(clickUrl, callback);
    }

    @KeepForSdk
    public final void a(MotionEvent motionEvent) {
        this.a_4.a(motionEvent);
    }

    @KeepForSdk
    public static final class a {

        private final rr a = new rr();

        /**
         * The ad view is given at construction, so every builder starts with one set.
         */
        @KeepForSdk
        public a(View adView) {
            this.a.a(adView);
        }

        @KeepForSdk
        public final a a(Map<String, View> clickableViews) {
            this.a.a(clickableViews);
            return this;
        }

        @KeepForSdk
        public final d a() {
            return new d(this);
        }
    }

}
