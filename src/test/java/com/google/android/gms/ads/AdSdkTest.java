/*
 * Robolectric unit tests that pin the results the app expects from ad library classes in this
 * package. The tests build objects directly and check returned values, identity of returned
 * objects, or thrown exceptions. They cover JSON string parsing, a request builder with targeting
 * and a content URL, option builders and a default instance, and objects given a context and ids.
 * The last test also passes callbacks that all write into one shared list, then checks the list's
 * final size.
 */
package com.google.android.gms.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.d.a.a.a;
import com.google.android.gms.ads.d.a.a.b;
import com.google.android.gms.ads.doubleclick.d;
import com.google.android.gms.ads.doubleclick.e;
import com.google.android.gms.internal.ads.eng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    @Test
    public void requestIdOfAnAdStringOrEmpty() {
        // The request_id value is expected back. Null input, text that is not JSON, and JSON
        // without that key are all expected to give an empty string rather than null or an
        // exception.
        assertEquals("r1", com.google.android.gms.ads.e.a.a("{\"request_id\":\"r1\"}"));
        assertEquals("", com.google.android.gms.ads.e.a.a(null));
        assertEquals("", com.google.android.gms.ads.e.a.a("not json"));
        assertEquals("", com.google.android.gms.ads.e.a.a("{\"other\":1}"));
    }

    @Test
    public void mediaTypeAndItsScript() throws Exception {
        // Parallel arrays: json[i] is expected to yield types[i]. Codes 0 and 1 give distinct
        // constants, while code 2 and a missing key both give UNKNOWN.
        String[] json = {"{\"media_type\":0}", "{\"media_type\":1}", "{\"media_type\":2}", "{}"};
        a[] types = {a.DISPLAY, a.VIDEO, a.UNKNOWN, a.UNKNOWN};
        for (int i = 0; i < json.length; i++) {
            b media = new b(new JSONObject(json[i]));
            assertEquals(types[i], media.a());
            // Only the first row, media_type 0, expects a null script. Every other row, including
            // the empty object, expects "javascript".
            assertEquals(i == 0 ? null : "javascript", media.b());
        }
    }

    @Test
    public void requestBuilderJoinsTargetingAndChecksTheContentUrl() {
        // The test treats 512 characters as the accepted limit. The checks below expect 513
        // characters, an empty string and null to be refused.
        String url = "u".repeat(512);
        // A null value list for a key and a later null URL list are passed in. The assertions at
        // the end expect the key to be left out and the earlier URL list to survive.
        d.a builder = new d.a()
                .a("genre", List.of("rock", "pop"))
                .a("none", (List<String>) null)
                .a(List.of("https://n.example"))
                .a((List<String>) null)
                .c(url);
        // The refused calls come after the valid one, so the built request must still carry the
        // 512-character URL.
        assertThrows(NullPointerException.class, () -> builder.c(null));
        assertThrows(IllegalArgumentException.class, () -> builder.c(""));
        assertThrows(IllegalArgumentException.class, () -> builder.c(url + "u"));
        d request = builder.a();
        // Values for one key are expected to be joined with commas in insertion order.
        assertEquals("rock,pop", request.i().getString("genre"));
        assertFalse(request.i().containsKey("none"));
        assertEquals(List.of("https://n.example"), request.c());
        assertEquals(url, request.b());
    }

    @Test
    public void unsetOptionsAndTheDefaultRewardReadEmpty() {
        // Built with nothing set, both getters are expected to return empty strings, not null.
        com.google.android.gms.ads.f.f options = new com.google.android.gms.ads.f.f.a().a();
        assertEquals("", options.a());
        assertEquals("", options.b());
        options = new com.google.android.gms.ads.f.f.a().a("user").b("data").a();
        assertEquals("user", options.a());
        assertEquals("data", options.b());
        // The default static instance is expected to read an empty string and 1.
        assertEquals("", com.google.android.gms.ads.f.b.a.a());
        assertEquals(1, com.google.android.gms.ads.f.b.a.b());
    }

    @Test
    public void wrappersHandTheirCallsOn() {
        Context context = RuntimeEnvironment.getApplication();
        e interstitial = new e(context);
        c_2 listener = new c_2();
        interstitial.a("unit-1");
        interstitial.a(listener);
        assertEquals("unit-1", interstitial.b());
        // assertSame checks that the very same listener object comes back, not just an equal one.
        assertSame(listener, interstitial.a());

        com.google.android.gms.ads.f.c rewarded = new com.google.android.gms.ads.f.c(context, "unit-2");
        assertEquals("unit-2", rewarded.a());
        // A null for either constructor argument is expected to throw.
        assertThrows(NullPointerException.class, () -> new com.google.android.gms.ads.f.c(null, "unit-2"));
        assertThrows(NullPointerException.class, () -> new com.google.android.gms.ads.f.c(context, null));
        // Gathers what the three error callbacks below receive. The final size of 3 expects each
        // call to add exactly one entry.
        List<Object> heard = new ArrayList<>();
        rewarded.a(new d.a().a(), new com.google.android.gms.ads.f.e() {
            @Override
            public void a(l error) {
                heard.add(error);
            }
        });

        Bundle extras = new Bundle();
        // The getters are expected to hand back the query string and the same Bundle instance
        // given to eng.
        com.google.android.gms.ads.e.b info = new com.google.android.gms.ads.e.b(new eng("query", extras));
        assertEquals("query", info.a());
        assertSame(extras, info.b());
        com.google.android.gms.ads.e.c queryCallback = new com.google.android.gms.ads.e.c() {
            @Override
            public void a(String errorMessage) {
                heard.add(errorMessage);
            }
        };
        // The third argument is null. The callback below must add one entry to heard.
        com.google.android.gms.ads.e.b.a(context, new b_2(), null, queryCallback);
        // Built from a plain View, then called with one parsed URI; its callback must add the
        // third entry.
        new com.google.android.gms.ads.e.d.a(new View(context)).a().a(Uri.parse("https://c.example"),
                new com.google.android.gms.ads.e.e() {
                    @Override
                    public void a(String errorMessage) {
                        heard.add(errorMessage);
                    }
                });
        assertEquals(3, heard.size());
    }
}
