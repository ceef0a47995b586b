// Stand-in for the ad SDK (not served here): the old listener type that doubleclick.e ignores.
package com.google.android.gms.ads;

public interface i {
}
