// Stand-in for the ad SDK (not served here): a custom event; its class keys an extras Bundle.
package com.google.android.gms.ads.mediation.customevent;

public interface a {
}
