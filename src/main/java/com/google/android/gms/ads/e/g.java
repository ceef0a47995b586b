/*
 * A package-private class with no members.
 */
package com.google.android.gms.ads.e;

final class g {
}
