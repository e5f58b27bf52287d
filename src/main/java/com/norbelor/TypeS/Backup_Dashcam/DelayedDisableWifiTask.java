package com.norbelor.TypeS.Backup_Dashcam;

import android.net.wifi.WifiManager;

/**
 * 在 Handler 裡 5 秒後執行 setWifiEnabled(false) 及後續到 UI 線程的任務
 */
public class DelayedDisableWifiTask implements Runnable {

    /**
     * The activity is three hops away: ReconnectTask, VersionCheckCallback, retrycmd.
     */
    public final ReconnectTask outer;   // 外部 ReconnectTask
    public final WifiManager wifiManager;

    public DelayedDisableWifiTask(ReconnectTask outer, WifiManager wifiManager) {
        this.outer = outer;
        this.wifiManager = wifiManager;
    }

    /**
     * Runs 5 s after ReconnectTask schedules it, 2 s after DisableWifiTask, from the same Handler.
     */
    @Override
    public void run() {
        wifiManager.setWifiEnabled(false);
        // 回到 UI 線程檢查 Wi-Fi 狀態
       outer.outer.outer.systemSettingActivity.runOnUiThread(new CheckWifiStateTask(this));
    }
}
