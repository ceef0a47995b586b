// Stand-in for the maker's ad library: the banner ad. No ad here, so the container stays empty.
package com.bsoft.core;

import android.content.Context;
import android.widget.FrameLayout;

public class a {
    public static a a(Context context, FrameLayout container) {
        return new a();
    }

    public a a(String adUnitId) {
        return this;
    }

    public void a() {
    }
}
