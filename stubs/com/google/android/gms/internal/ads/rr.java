// Stand-in for the ad SDK (not served here): keeps the ad view and its clickable views.
package com.google.android.gms.internal.ads;

import android.view.View;

import java.util.Map;

public final class rr {

    private View adView;
    private Map<String, View> clickableViews;

    public void a(View adView) {
        this.adView = adView;
    }

    public void a(Map<String, View> clickableViews) {
        this.clickableViews = clickableViews;
    }
}
