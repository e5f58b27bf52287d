/*
 * Wraps android.util.Log behind a global switch and can start copying the device log into a file
 * on external storage.
 */
package com.zenlavik.player.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static logger for the player, tagged "Zenlavik Player". It only writes while SHOW_LOG is true,
 * which is false by default.
 */
public class BelriNoLog {
    public static boolean SHOW_LOG = false;

    /**
     * Even with SHOW_LOG true, this returns without output. Only i, w and e reach logcat, each
     * formatted as "clsName: msg".
     */
    public static void d(String clsName, String msg) {
        // Debug messages are not printed
        if (!SHOW_LOG)
            return;
    }

    public static void i(String clsName, String msg) {
        if (!SHOW_LOG)
            return;
        Log.i("Zenlavik Player", clsName + ": " + msg);
    }

    public static void w(String clsName, String msg) {
        if (!SHOW_LOG)
            return;
        Log.w("Zenlavik Player", clsName + ": " + msg);
    }

    public static void e(String clsName, String msg) {
        if (!SHOW_LOG)
            return;
        Log.e("Zenlavik Player", clsName + ": " + msg);
    }

    /**
     * Holds the most recently started writer thread, so the next startWriteLog call can interrupt
     * it before replacing it.
     */
    public static Thread logThread;

    public static void startWriteLog(final Context context) {
        // SHOW_LOG does not gate this method. The directory is made under the external storage
        // root, and if it cannot be created the method returns with no thread started.
        final File logDir = new File(Environment.getExternalStorageDirectory(), "FNLog");
        if (!logDir.exists()) {
            if (!logDir.mkdirs())
                return;
        }
        // Each call gets its own file, named with the package name, an underscore and the start
        // time as year, month and day, then an underscore, then hour, minute and second.
        final File logFile = new File(logDir, context.getPackageName() + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
        if (logThread != null) {
            logThread.interrupt();
            logThread = null;
        }
        logThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each exec starts a separate logcat process and does not wait for it. The
                    // first clears the log buffer and the second writes the log to the file. An
                    // IOException skips the rest and only prints a stack trace.
                    Runtime.getRuntime().exec("logcat -c");
                    Runtime.getRuntime().exec("logcat -f " + logFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        logThread.start();

    }
}
