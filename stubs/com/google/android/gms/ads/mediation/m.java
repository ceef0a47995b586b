// Stand-in for the ad SDK (not served here): a mediation adapter; its class keys an extras Bundle.
package com.google.android.gms.ads.mediation;

public interface m {
}
