/*
 * Posted by ReconnectAfterDownloadTask's Handler to fire 3 seconds after posting, it does no Wi-Fi
 * work itself but forwards a DisableAndDisconnectAfterDownloadTask to the UI thread, which reads
 * wifiManager back from this task.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.net.wifi.WifiManager;

public class DisableWifiAfterDownloadTask implements Runnable {

    public final ReconnectAfterDownloadTask outer;
    /** 外部傳入的 WifiManager 實例 */
    public final WifiManager wifiManager;

    public DisableWifiAfterDownloadTask(
            ReconnectAfterDownloadTask outer,
            WifiManager wifiManager
    ) {
        this.outer        = outer;
        this.wifiManager  = wifiManager;
    }

    @Override
    public void run() {
        // 回到 UI 執行後續
        outer.outer.outer.outer.systemSettingActivity.runOnUiThread(
                new DisableAndDisconnectAfterDownloadTask(this)
        );
    }
}
