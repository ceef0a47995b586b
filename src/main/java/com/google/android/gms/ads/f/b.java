/*
 * An interface pairing a string with an int; its constant a is a g, which returns "" and 1.
 */
package com.google.android.gms.ads.f;

public interface b {

    b a = new g();

    String a();

    int b();

}
