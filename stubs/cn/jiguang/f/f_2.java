// Stand-in for an obfuscated JPush preference store (push service): keys kept in SharedPreferences.
package cn.jiguang.f;

import android.content.Context;
import android.content.SharedPreferences;

public class f_2 {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cn.jiguang.f", Context.MODE_PRIVATE);
    }

    /** Marks key as reported now. */
    public static void e(Context context, String key) {
        prefs(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    /** The time key was last marked, 0 if never. */
    public static long g(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    /** Keeps the last reported value. */
    public static void k(Context context, String value) {
        prefs(context).edit().putString("last", value).apply();
    }
}
