// Stand-in for the ad SDK (not served here): network extras, kept by their class in ems.
package com.google.android.gms.ads.mediation;

public interface ab {
}
