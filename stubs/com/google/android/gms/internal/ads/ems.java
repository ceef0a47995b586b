// Stand-in for the ad SDK (not served here): the request builder's state; each setter keeps its value.
package com.google.android.gms.internal.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.ab;
import com.google.android.gms.ads.mediation.m;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each setter stores its value in a field that emu then reads directly, so a request built from
 * this state still shows later setter calls, unlike the SDK, whose built request copies the
 * builder's values.
 */
public final class ems {

    // Read by emu.
    final Bundle customTargeting = new Bundle();
    final Set<String> testDevices = new HashSet<>();
    final Map<Class<?>, ab> networkExtras = new HashMap<>();
    final Map<Class<?>, Bundle> adapterExtras = new HashMap<>();
    final Map<Class<?>, Bundle> customEventExtras = new HashMap<>();
    final Set<String> keywords = new HashSet<>();
    List<String> neighboringContentUrls = new ArrayList<>();
    String publisherProvidedId;
    Date birthday;
    String contentUrl;
    int gender = -1; // unknown
    Location location;
    boolean designedForFamilies;

    // Kept only.
    private String requestAgent;
    private boolean testMode;
    private String mediationIdentifier;
    private com.google.android.gms.ads.e.a adInfo;
    private boolean tagForChildDirected;
    private int maxAdContentRating;
    private String contentRating;
    private int audienceCategory;

    public void a(String key, String value) {
        customTargeting.putString(key, value);
    }

    public void a(String testDevice) {
        testDevices.add(testDevice);
    }

    public void a(ab extras) {
        networkExtras.put(extras.getClass(), extras);
    }

    public void a(Class<? extends m> adapterClass, Bundle extras) {
        adapterExtras.put(adapterClass, extras);
    }

    public void b(Class<? extends com.google.android.gms.ads.mediation.customevent.a> adapterClass,
            Bundle extras) {
        customEventExtras.put(adapterClass, extras);
    }

    public void b(String publisherProvidedId) {
        this.publisherProvidedId = publisherProvidedId;
    }

    public void a(Date birthday) {
        this.birthday = birthday;
    }

    public void d(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void a(List<String> urls) {
        this.neighboringContentUrls = urls;
    }

    public void a(int gender) {
        this.gender = gender;
    }

    public void a(Location location) {
        this.location = location;
    }

    public void a(boolean designedForFamilies) {
        this.designedForFamilies = designedForFamilies;
    }

    public void e(String keyword) {
        keywords.add(keyword);
    }

    public void f(String requestAgent) {
        this.requestAgent = requestAgent;
    }

    public void b(boolean testMode) {
        this.testMode = testMode;
    }

    public void g(String mediationIdentifier) {
        this.mediationIdentifier = mediationIdentifier;
    }

    public void a(com.google.android.gms.ads.e.a adInfo) {
        this.adInfo = adInfo;
    }

    public void c(boolean tagForChildDirected) {
        this.tagForChildDirected = tagForChildDirected;
    }

    public void b(int maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    public void h(String contentRating) {
        this.contentRating = contentRating;
    }

    public void c(int audienceCategory) {
        this.audienceCategory = audienceCategory;
    }
}
