package com.google.android.gms.ads.doubleclick;

/**
 * App event listener; e only keeps it and hands it back.
 */
public interface a {
}
