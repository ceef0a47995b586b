/*
 * An interface with one method that takes no arguments and returns nothing.
 */
package com.google.android.gms.ads.f;

public interface a {

    void a();

}
