/*
 * Sends log messages to logcat under the tag "Zenlavik" and to one optional listener, both behind
 * SHOW_LOG. d goes only to the listener, and c and s do nothing.
 */
package com.zenlavik.util;

import android.util.Log;

/**
 * Static logger tagged "Zenlavik". While SHOW_LOG is false, nothing reaches logcat or the
 * listener.
 */
public class FNLog {
    public static boolean SHOW_LOG = false;

    public static void d(String clsName, String msg) {
        if (!SHOW_LOG)
            return;

        // Debug messages skip logcat and go only to the listener, if one is set.
        if (logListener != null)
            logListener.onLogd(clsName, msg);
    }

    public static void i(String clsName, String msg) {
        if (!SHOW_LOG)
            return;

        Log.i("Zenlavik", clsName + ": " + msg);
        if (logListener != null)
            logListener.onLogi(clsName, msg);
    }

    public static void w(String clsName, String msg) {
        if (!SHOW_LOG)
            return;

        Log.w("Zenlavik", clsName + ": " + msg);
        if (logListener != null)
            logListener.onLogw(clsName, msg);
    }

    public static void e(String clsName, String msg) {
        if (!SHOW_LOG)
            return;

        Log.e("Zenlavik", clsName + ": " + msg);
        if (logListener != null)
            logListener.onLoge(clsName, msg);
    }

    /**
     * Does nothing, whatever SHOW_LOG is.
     */
    public static void c(String clsName, String msg) {
    }

    public static void s(String clsName, String msg) {
    }

    /**
     * A single static listener shared by all callers. setOnLogListener replaces it, and null stops
     * forwarding. Listener methods run on the thread that logged.
     */
    public static OnLogListener logListener;

    public static void setOnLogListener(OnLogListener l) {
        logListener = l;
    }

    public interface OnLogListener {
        void onLogd(String clsName, String msg);

        void onLogi(String clsName, String msg);

        void onLogw(String clsName, String msg);

        void onLoge(String clsName, String msg);

    }
}
