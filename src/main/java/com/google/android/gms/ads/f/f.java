/*
 * An immutable pair of strings built through the nested builder. Each string defaults to empty
 * when its setter is never called.
 */
package com.google.android.gms.ads.f;

public class f {

    private final String a_4;
    private final String b;

    private f(a builder) {
        this.a_4 = builder.a;
        this.b = builder.b;
    }

    public String a() {
        return a_4;
    }

    public String b() {
        return b;
    }

    public static final class a {

        /**
         * The defaults are empty strings, not null, but a setter stores whatever it is given, null
         * included.
         */
        private String a = "";
        private String b = "";

        public final a a(String userId) {
            this.a = userId;
            return this;
        }

        public final a b(String customData) {
            this.b = customData;
            return this;
        }

        /**
         * Each call makes a new f from the current values, so the builder can be reused.
         */
        public final f a() {
            return new f(this);
        }
    }

}
