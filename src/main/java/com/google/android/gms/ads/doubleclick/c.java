package com.google.android.gms.ads.doubleclick;

/**
 * Custom-rendered ad listener; e only keeps it and hands it back.
 */
public interface c {
}
