/*
 * Posted by RemoveNetworkAndRetryTask's Handler one second after that task removes the matching
 * network, it only calls disconnect() on the WifiManager it was given.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.net.wifi.WifiManager;

public class DisconnectRetryTask implements Runnable {

    /** 外部容器 RemoveNetworkAndRetryTask */
    public final RemoveNetworkAndRetryTask outer;
    /** 傳入的 WifiManager 實例 */
    public final WifiManager wifiManager;

    public DisconnectRetryTask(RemoveNetworkAndRetryTask outer, WifiManager wifiManager) {
        this.outer       = outer;
        this.wifiManager = wifiManager;
    }

    @Override
    public void run() {
        // 執行 disconnect()
        wifiManager.disconnect();
    }
}
