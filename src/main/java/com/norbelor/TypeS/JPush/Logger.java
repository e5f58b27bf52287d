package com.norbelor.TypeS.JPush;

import android.util.Log;

/**
 * Log helper for the push classes.
 */
public class Logger {

    /**
     * Debug level only; the tag and message are passed on as given.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
