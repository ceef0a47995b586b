// Stand-in for the ad SDK (not served here): an ad request, holding the request data emu.
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.emu;

public class e_2 {

    private final emu request;

    public e_2(emu request) {
        this.request = request;
    }

    public emu g() {
        return request;
    }
}
