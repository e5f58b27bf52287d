/*
 * Run through runOnUiThread by ReconnectTask, it forgets the Wi-Fi configuration with the stored
 * network ID; that ID is -1 when ReconnectTask found no matching SSID.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.net.wifi.WifiManager;

// 移除指定 network ID 的 Wi-Fi 配置
public class RemoveNetworkTask implements Runnable {

    public final ReconnectTask outer;              // 外部 ReconnectTask
    public final WifiManager wifiManager;          // 持有的 WifiManager
    public final int networkId;                    // 要移除的 network ID

    public RemoveNetworkTask(
            ReconnectTask outer,
            WifiManager wifiManager,
            int networkId
    ) {
        this.outer       = outer;
        this.wifiManager = wifiManager;
        this.networkId   = networkId;
    }

    @Override
    public void run() {
        // The boolean result of removeNetwork is not used.
        wifiManager.removeNetwork(networkId);
    }
}
