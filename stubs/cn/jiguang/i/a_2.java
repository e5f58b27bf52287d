// Stand-in for an obfuscated JPush ARP reporter (push service): g logs the report; nothing is sent.
package cn.jiguang.i;

import android.content.Context;
import android.util.Log;

public class a_2 {
    public String d;

    public static void g(a_2 reporter, Context context, String tag) {
        Log.d(tag, "report done " + reporter.d);
    }
}
