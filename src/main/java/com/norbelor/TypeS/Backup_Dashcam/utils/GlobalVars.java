/*
 * Holds mutable static values that any class can read and replace.
 */
package com.norbelor.TypeS.Backup_Dashcam.utils;

import android.net.ConnectivityManager;

/**
 * Global variables
 */

public class GlobalVars {
    static public String default_storage_root_path = "";

    /**
     * These hold the connectivity manager and its network callback as a pair.
     */
    static public ConnectivityManager curConnectivityManager;
    static public ConnectivityManager.NetworkCallback curNetworkCallback;
}
