/*
 * Posted by ReconnectTask's Handler to fire 3 seconds after posting, it only forwards a
 * DisableAndDisconnectTask to the UI thread, which disables Wi-Fi and disconnects using this
 * task's wifiManager.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.net.wifi.WifiManager;

// 在 3 秒後在 Handler 裡執行
public class DisableWifiTask implements Runnable {

    public final ReconnectTask outer;             // 外部 ReconnectTask
    public final WifiManager wifiManager;         // 傳入的 WifiManager

    public DisableWifiTask(
            ReconnectTask outer,
            WifiManager wifiManager
    ) {
        this.outer        = outer;
        this.wifiManager  = wifiManager;
    }

    @Override
    public void run() {
        outer.outer.outer.systemSettingActivity.runOnUiThread(
                new DisableAndDisconnectTask(this)
        );
    }
}
