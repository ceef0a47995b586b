/*
 * Exposes a map whose string keys lead to entries of the readiness interface in this package.
 */
package com.google.android.gms.ads.c;

import java.util.Map;

public interface b {
    Map<String,a> a() ;
}
