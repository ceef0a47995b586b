// Stand-in for the ad SDK (not served here): the ad format handed on to ro; nothing is read from it.
package com.google.android.gms.ads;

public class b_2 {
}
