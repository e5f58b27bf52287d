/*
 * Posted by ReconnectAfterDownloadTask's Handler to fire 5 seconds after posting, it switches
 * Wi-Fi off and then hands a CheckWifiStateAfterDownloadTask to the activity's UI thread. It keeps
 * the WifiManager it was given, so the shutdown and the follow-up act on the caller's instance.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.net.wifi.WifiManager;

public class DelayedDisableWifiAfterDownloadTask implements Runnable {

    /** 外部容器 ReconnectAfterDownloadTask */
    public final ReconnectAfterDownloadTask outer;
    /** 外部傳入的 WifiManager 實例 */
    public final WifiManager wifiManager;

    public DelayedDisableWifiAfterDownloadTask(
            ReconnectAfterDownloadTask outer,
            WifiManager wifiManager
    ) {
        this.outer        = outer;
        this.wifiManager  = wifiManager;
    }

    @Override
    public void run() {
        // 1. 關閉 Wi-Fi
        wifiManager.setWifiEnabled(false);

        // 2. 回到 UI 執行後續
        outer.outer.outer.outer.systemSettingActivity.runOnUiThread(
                new CheckWifiStateAfterDownloadTask(this)
        );
    }
}
