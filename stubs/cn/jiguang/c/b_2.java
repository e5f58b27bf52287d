// Stand-in for an obfuscated JPush connection class (push service): start (b) and stop (d) only flip its state.
package cn.jiguang.c;

import android.content.Context;

public class b_2 {
    public volatile boolean started;

    public static void b(b_2 connector, Context context) {
        connector.started = true;
    }

    public static void d(b_2 connector, Context context) {
        connector.started = false;
    }
}
