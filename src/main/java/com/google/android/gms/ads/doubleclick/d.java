/*
 * Bundles ad request settings: the nested builder a writes every setting into one ems, and
 * building passes that ems to a new emu that the outer class keeps in p. The outer getters are
 * one-line forwards to p, and k() hands p itself out, which is how the loader classes in this
 * document pass a request on. Each builder setter returns the same builder, so calls chain and end
 * with a().
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.mediation.ab;
import com.google.android.gms.ads.mediation.m;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.ads.ems;
import com.google.android.gms.internal.ads.emu;
import com.google.android.gms.internal.ads.ye;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;
import java.util.Set;

@VisibleForTesting
public final class d {

    public static final String o = "B3EEABB8EE11C2BE770B684D95219ECB";
    public static final int b = 1;
    public static final int a_4 = 0;
    public static final int c = 2;
    public static final int d_3 = 3;
    public static final int e = 0;
    public static final int f = 1;
    public static final int g = 2;
    @Deprecated
    public static final int h = 1;
    @Deprecated
    public static final int i = 0;
    @Deprecated
    public static final int j = -1;
    @Deprecated
    public static final String k = "G";
    @Deprecated
    public static final String l = "PG";
    @Deprecated
    public static final String m = "T";
    @Deprecated
    public static final String n = "MA";
    /**
     * Set once in the constructor from the builder's ems; it is final, so every getter reads the
     * same emu instance.
     */
    private final emu p;

    /**
     * The body is empty, so calling it has no effect.
     */
    @Deprecated
    @KeepForSdk
    public static void j() {
    }

    /**
     * Getters from here through h() forward to the emu method of the same name, except i(), which
     * calls emu's n().
     */
    @Deprecated
    public final Date a() {
        return this.p.a();
    }

    public final String b() {
        return this.p.b();
    }

    @NonNull
    public final List<String> c() {
        return this.p.c();
    }

    @Deprecated
    public final int d() {
        return this.p.d();
    }

    public final Set<String> e() {
        return this.p.e();
    }

    public final Location f() {
        return this.p.f();
    }

    public final boolean g() {
        return this.p.g();
    }

    /**
     * The generic return type lets callers get T without a cast; the lookup itself happens in emu.
     */
    @Deprecated
    public final <T extends ab> T a(Class<T> networkExtras) {
        return this.p.a(networkExtras);
    }

    public final <T extends m> Bundle b(Class<T> adapterClass) {
        return this.p.b(adapterClass);
    }

    public final <T extends com.google.android.gms.ads.mediation.customevent.a> Bundle c(Class<T> adapterClass) {
        return this.p.c(adapterClass);
    }

    public final boolean a(Context context) {
        return this.p.a(context);
    }

    /**
     * Forwards to emu.n(), not to an i() method, so look for n when tracing this value.
     */
    public final Bundle i() {
        return this.p.n();
    }

    public final String h() {
        return this.p.h();
    }

    /**
     * Returns the emu held in p, not a copy made here; the loader classes shown call this to hand
     * the request to their engines.
     */
    public final emu k() {
        return this.p;
    }

    /**
     * Private, so the builder's a() is the only way to create a d; it reads the builder's private
     * ems directly, which Java allows between nested and outer classes.
     */
    private d(a builder) {
        this.p = new emu(builder.a);
    }

    /**
     * Source retention means the compiler drops this annotation, so it is not visible through
     * reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Deprecated
    public @interface b {
    }

    /**
     * Same source-only retention as b.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Deprecated
    public @interface c {
    }

    /**
     * A mutable builder whose setters write straight into one ems and return this. Calling a()
     * more than once passes the same ems to each new emu.
     */
    @VisibleForTesting
    public static final class a {

        private final ems a = new ems();

        /**
         * A null list is skipped; otherwise the items are comma-joined and stored through the same
         * ems call as a(String, String). For example, key "k" with ["x","y"] stores "x,y", and an
         * empty list stores "".
         */
        public final a a(String key, List<String> stringList) {
            if (stringList != null) {
                this.a.a(key, TextUtils.join(",", stringList));
            }
            return this;
        }

        public final a a(String testDevice) {
            this.a.a(testDevice);
            return this;
        }

        public final a a(ab networkExtras) {
            this.a.a(networkExtras);
            return this;
        }

        public final a a(
                Class<? extends m> adapterClass, Bundle networkExtras) {
            this.a.a(adapterClass, networkExtras);
            return this;
        }

        public final a b(
                Class<? extends com.google.android.gms.ads.mediation.customevent.a> adapterClass,
                Bundle customEventExtras) {
            this.a.b(adapterClass, customEventExtras);
            return this;
        }

        @Deprecated
        public final a b(String publisherProvidedId) {
            this.a.b(publisherProvidedId);
            return this;
        }

        public final d a() {
            return new d(this);
        }

        @Deprecated
        public final a a(Date birthday) {
            this.a.a(birthday);
            return this;
        }

        /**
         * Null, empty and over-long URLs make it throw before anything is stored. The limit is
         * inclusive: 512 characters pass, and 513 fail with a message citing 512 and 513.
         */
        public final a c(String contentUrl) {
            Preconditions.checkNotNull(contentUrl, "Content URL must be non-null.");
            Preconditions.checkNotEmpty(contentUrl, "Content URL must be non-empty.");
            Preconditions.checkArgument(contentUrl.length() <= 512,
                    "Content URL must not exceed %d in length.  Provided length was %d.", Integer.valueOf(512),
                    Integer.valueOf(contentUrl.length()));
            // Builder and ems names do not line up: c stores through d, and the d, e, f and g
            // setters below call ems e, f, g and h.
            this.a.d(contentUrl);
            return this;
        }

        public final a a(@NonNull List<String> list) {
            if (list == null) {
                ye.e("neighboring content URLs list should not be null");
                return this;
            }
            this.a.a(list);
            return this;
        }

        @Deprecated
        public final a a(int gender) {
            this.a.a(gender);
            return this;
        }

        public final a a(Location location) {
            this.a.a(location);
            return this;
        }

        @Deprecated
        public final a a(boolean designedForFamilies) {
            this.a.a(designedForFamilies);
            return this;
        }

        public final a d(String keyword) {
            this.a.e(keyword);
            return this;
        }

        public final a e(String requestAgent) {
            this.a.f(requestAgent);
            return this;
        }

        @Deprecated
        public final a b(boolean testMode) {
            this.a.b(testMode);
            return this;
        }

        public final a a(String key, String value) {
            this.a.a(key, value);
            return this;
        }

        public final a f(String mediationIdentifier) {
            this.a.g(mediationIdentifier);
            return this;
        }

        /**
         * Attaches an e.a, which pairs a b response with a request ID string.
         */
        @KeepForSdk
        public final a a(com.google.android.gms.ads.e.a adInfo) {
            this.a.a(adInfo);
            return this;
        }

        @Deprecated
        public final a c(boolean tagForChildDirected) {
            this.a.c(tagForChildDirected);
            return this;
        }

        @Deprecated
        public final a b(int maxAdContentRating) {
            this.a.b(maxAdContentRating);
            return this;
        }

        @Deprecated
        public final a g(String contentRating) {
            this.a.h(contentRating);
            return this;
        }

        public final a c(int audienceCategory) {
            this.a.c(audienceCategory);
            return this;
        }
    }

}
