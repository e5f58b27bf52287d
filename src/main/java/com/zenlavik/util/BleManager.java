package com.zenlavik.util;

import android.content.Context;

/**
 * Owns the BLE side of discovery; onDestroy ends the scan and drops the listener when discovery
 * is reset.
 */
public class BleManager {
    public static BleManager instance;
    public final Context context;

    public BleManager(Context context) {
        this.context = context;
    }

    /**
     * One instance per process, built on the application context so that no activity is held.
     */
    public static synchronized BleManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleManager(context.getApplicationContext());
        }
        return instance;
    }

    public void onDestroy() {
        // Uses the shared scanner, creating it if it does not exist yet.
        BleScanner scanner = BleScanner.getInstance(context);
        scanner.stopScan();
        scanner.setListener(null);
    }
}
