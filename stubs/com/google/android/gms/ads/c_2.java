// Stand-in for the ad SDK (not served here): the ad listener; every hook is empty.
package com.google.android.gms.ads;

public class c_2 {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    /**
     * The ad was closed.
     */
    public void a() {
    }
}
