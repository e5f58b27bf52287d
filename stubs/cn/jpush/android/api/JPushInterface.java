// Stand-in for the JPush Android client's entry point (push service): no push server is reached.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean debugMode;
    private static Context appContext;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    /** Keeps the application context; registration never happens, so no REGISTRATION broadcast comes. */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (debugMode) {
            Log.d("JPush", "init " + appContext.getPackageName() + " (stand-in, no push server)");
        }
    }
}
