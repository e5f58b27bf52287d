/*
 * Creates an object from g_2 on a(Activity), passes it to d_2.a and keeps it in the field a, which
 * b() returns; b() gives null until a(Activity) has run. c always reports true, b(Activity) does
 * nothing, and a() returns a new nested factory each call.
 */
package com.asha.vrlib.e.c;

import android.app.Activity;

public class h_2 extends a_2 {

    public com.asha.vrlib.c.a_2 a;

    @Override
    public void a(Activity activity) {
        a = new com.asha.vrlib.c.g_2();

        com.asha.vrlib.c.d_2.a(activity, a);
    }

    @Override
    public void b(Activity activity) {

    }

    @Override
    public boolean c(Activity activity) {
        return true;
    }

    @Override
    public com.asha.vrlib.c.a_2 b() {
        return a;
    }

    @Override
    public com.asha.vrlib.b_2 a() {
        return new b_2();
    }

    // Hands out a default-built director for every index.
    public static class b_2 extends com.asha.vrlib.b_2 {
        @Override
        public com.asha.vrlib.a_2 a(int index) {
            com.asha.vrlib.a_2 holder = com.asha.vrlib.a_2.h().a();
            return holder;
        }

        @Override
        public void b(int index) {

        }
    }

}
