/*
 * Run on the UI thread by DisableWifiAfterDownloadTask, it disables Wi-Fi and then disconnects,
 * using the WifiManager held by that outer task.
 */
package com.norbelor.TypeS.Backup_Dashcam;

public class DisableAndDisconnectAfterDownloadTask implements Runnable {

    public final DisableWifiAfterDownloadTask outer;

    public DisableAndDisconnectAfterDownloadTask(DisableWifiAfterDownloadTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // 1. 關閉 Wi-Fi
        outer.wifiManager.setWifiEnabled(false);
        // 2. 斷開連線
        outer.wifiManager.disconnect();
    }
}
