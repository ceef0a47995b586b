// Stand-in for the ad SDK (not served here): the paid-event listener that uv keeps.
package com.google.android.gms.ads;

public interface s {
}
