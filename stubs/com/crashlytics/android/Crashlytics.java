// Stand-in for the old Fabric Crashlytics client: log goes to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    /**
     * This only writes to logcat. Crashlytics also keeps the line for crash reports.
     */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
