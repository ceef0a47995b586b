/*
 * Describes one entry by a string, a two-state readiness value from the nested enum, and an
 * integer.
 */
package com.google.android.gms.ads.c;

public interface a {
    enum a_2 {
        NOT_READY,
        READY;
    }

    String b();

    a_2 a() ;

    int c() ;
}
