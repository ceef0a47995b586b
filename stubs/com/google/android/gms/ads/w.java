// Stand-in for the ad SDK (not served here): response info; no ad loads, so none is handed out.
package com.google.android.gms.ads;

public class w {
}
