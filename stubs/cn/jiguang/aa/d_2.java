// Stand-in for the JPush client's internal logger (not served); only the member TextHelper calls.
package cn.jiguang.aa;

import android.util.Log;

public class d_2 {
    public static void f(String tag, String msg) {
        Log.d(tag, msg);
    }
}
