// Stand-in for the JPush client's internal logger (not served); only the member TextHelper calls.
package cn.jiguang.ag;

import android.util.Log;

public class a_2 {
    public static void g(String tag, String msg) {
        Log.e(tag, msg);
    }
}
