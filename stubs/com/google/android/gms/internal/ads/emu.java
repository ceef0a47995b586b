// Stand-in for the ad SDK (not served here): request data, read from the ems it was made from.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.ab;
import com.google.android.gms.ads.mediation.m;

import java.util.Date;
import java.util.List;
import java.util.Set;

public final class emu {

    private final ems state;

    public emu(ems state) {
        this.state = state;
    }

    public Date a() {
        return state.birthday;
    }

    public String b() {
        return state.contentUrl;
    }

    public List<String> c() {
        return state.neighboringContentUrls;
    }

    public int d() {
        return state.gender;
    }

    public Set<String> e() {
        return state.keywords;
    }

    public Location f() {
        return state.location;
    }

    public boolean g() {
        return state.designedForFamilies;
    }

    public String h() {
        return state.publisherProvidedId;
    }

    /**
     * Custom targeting: key and value pairs.
     */
    public Bundle n() {
        return state.customTargeting;
    }

    public <T extends ab> T a(Class<T> extrasClass) {
        return extrasClass.cast(state.networkExtras.get(extrasClass));
    }

    public <T extends m> Bundle b(Class<T> adapterClass) {
        return state.adapterExtras.get(adapterClass);
    }

    public <T extends com.google.android.gms.ads.mediation.customevent.a> Bundle c(Class<T> adapterClass) {
        return state.customEventExtras.get(adapterClass);
    }

    /**
     * Whether this is a test request: true once any test device was added.
     */
    public boolean a(Context context) {
        return !state.testDevices.isEmpty();
    }
}
