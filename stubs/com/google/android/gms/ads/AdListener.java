// Stand-in for the ad SDK (not served here): the app-facing name of the ad listener c_2.
package com.google.android.gms.ads;

public class AdListener extends c_2 {
}
