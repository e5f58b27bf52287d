/*
 * Run through runOnUiThread by ReconnectAfterDownloadTask, it asks the WifiManager to forget the
 * network with the given ID, which is -1 when no configured SSID matched.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.net.wifi.WifiManager;

/** 移除指定的 WifiConfiguration configuration */
public class RemoveNetworkAfterDownloadTask implements Runnable {

    public final ReconnectAfterDownloadTask   outer;       // 持有外部 ReconnectAfterDownloadTask
    public final WifiManager wifiManager;   // 從外部傳進來的 WifiManager
    /**
     * Captured at construction and fixed for the task's lifetime.
     */
    public final int         networkId;     // 要移除的網路 ID

    public RemoveNetworkAfterDownloadTask(
            ReconnectAfterDownloadTask outer,
            WifiManager wifiManager,
            int networkId
    ) {
        this.outer       = outer;
        this.wifiManager = wifiManager;
        this.networkId   = networkId;
    }

    @Override
    public void run() {
        wifiManager.removeNetwork(networkId);
    }
}
