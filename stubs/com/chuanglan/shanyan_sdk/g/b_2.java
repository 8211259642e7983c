// Stand-in for the Shanyan one-key login SDK, under the names the code calls it by
// (com.chuanglan.shanyan_sdk.g.b_2, the auth-page UI config, and its builder b_3): the builder's
// scrambled setters (as called in DefaultAuthPageFactory) record each option under its setter's
// name; the config holds them. No auth page opens here, so nothing reads them back.
package com.chuanglan.shanyan_sdk.g;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class b_2 {
    private final Map<String, List<List<Object>>> options;

    private b_2(Map<String, List<List<Object>>> options) {
        this.options = options;
    }

    public static class b_3 {
        private final Map<String, List<List<Object>>> options = new LinkedHashMap<>();

        /**
         * Each call is appended, so a setter called twice keeps both argument lists in order,
         * unlike the SDK's builder, where a setter stores its value on the config and a later call
         * replaces the earlier one.
         */
        private b_3 set(String name, Object... values) {
            List<List<Object>> given = options.get(name);
            if (given == null) {
                given = new ArrayList<>();
                options.put(name, given);
            }
            given.add(Arrays.asList(values));
            return this;
        }

        public b_3 J1(String a, String b) {
            return set("J1", a, b);
        }

        public b_3 b2(int a) {
            return set("b2", a);
        }

        public b_3 g2(String a) {
            return set("g2", a);
        }

        public b_3 e2(int a) {
            return set("e2", a);
        }

        public b_3 c2(int a) {
            return set("c2", a);
        }

        public b_3 d2(int a) {
            return set("d2", a);
        }

        public b_3 f2(boolean a) {
            return set("f2", a);
        }

        public b_3 N1(Drawable a) {
            return set("N1", a);
        }

        public b_3 a2(boolean a) {
            return set("a2", a);
        }

        public b_3 Q1(int a) {
            return set("Q1", a);
        }

        public b_3 R1(boolean a) {
            return set("R1", a);
        }

        public b_3 t2(boolean a) {
            return set("t2", a);
        }

        public b_3 O1(boolean a) {
            return set("O1", a);
        }

        public b_3 k2(int a) {
            return set("k2", a);
        }

        public b_3 j2(int a) {
            return set("j2", a);
        }

        public b_3 l2(int a) {
            return set("l2", a);
        }

        public b_3 h2(int a) {
            return set("h2", a);
        }

        public b_3 i2(int a) {
            return set("i2", a);
        }

        public b_3 W1(String a) {
            return set("W1", a);
        }

        public b_3 X1(int a) {
            return set("X1", a);
        }

        public b_3 U1(Drawable a) {
            return set("U1", a);
        }

        public b_3 Y1(int a) {
            return set("Y1", a);
        }

        public b_3 T1(int a) {
            return set("T1", a);
        }

        public b_3 V1(int a) {
            return set("V1", a);
        }

        public b_3 Z1(int a) {
            return set("Z1", a);
        }

        public b_3 L1(String a, String b) {
            return set("L1", a, b);
        }

        public b_3 M1(String a, String b) {
            return set("M1", a, b);
        }

        public b_3 K1(int a, int b) {
            return set("K1", a, b);
        }

        public b_3 p2(String a, String b, String c, String d, String e) {
            return set("p2", a, b, c, d, e);
        }

        public b_3 m2(int a) {
            return set("m2", a);
        }

        public b_3 o2(boolean a) {
            return set("o2", a);
        }

        public b_3 q2(int a) {
            return set("q2", a);
        }

        public b_3 n2(int a) {
            return set("n2", a);
        }

        public b_3 s2(boolean a) {
            return set("s2", a);
        }

        public b_3 P1(boolean a) {
            return set("P1", a);
        }

        public b_3 r2(int a) {
            return set("r2", a);
        }

        public b_3 H1(View a, boolean b, boolean c, Object d) {
            return set("H1", a, b, c, d);
        }

        public b_3 S1(View a) {
            return set("S1", a);
        }

        /** build */
        public b_2 I1() {
            return new b_2(new LinkedHashMap<>(options));
        }
    }
}
