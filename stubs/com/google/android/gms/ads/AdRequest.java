// Stand-in for the ad SDK (not served here): the app-facing ad request, an e_2 with no data set.
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.ems;
import com.google.android.gms.internal.ads.emu;

public class AdRequest extends e_2 {

    private AdRequest() {
        super(new emu(new ems()));
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
