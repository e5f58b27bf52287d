package com.norbelor.TypeS.Backup_Dashcam;

// 在 UI 線程上關閉 Wi-Fi 並 disconnect
public class DisableAndDisconnectTask implements Runnable {

    /**
     * Reads the WifiManager from the outer DisableWifiTask. It keeps none of its own.
     */
    public final DisableWifiTask outer;  // 外部 DisableWifiTask

    public DisableAndDisconnectTask(DisableWifiTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // 1. 關閉 Wi-Fi
        outer.wifiManager.setWifiEnabled(false);

        // 2. disconnect
        outer.wifiManager.disconnect();
    }
}
