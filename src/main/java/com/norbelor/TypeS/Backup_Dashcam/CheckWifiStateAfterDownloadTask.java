/*
 * Posted to the UI thread by the delayed Wi-Fi shutdown after a successful download, it follows
 * four outer links to the settings activity and calls checkWifiState().
 */
package com.norbelor.TypeS.Backup_Dashcam;

public class CheckWifiStateAfterDownloadTask implements Runnable {

    public final DelayedDisableWifiAfterDownloadTask outer;   // 外部 DelayedDisableWifiAfterDownloadTask

    public CheckWifiStateAfterDownloadTask(DelayedDisableWifiAfterDownloadTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // 呼叫外部 SystemSettingActivity 的 checkWifiState()
        outer.outer.outer.outer.outer.systemSettingActivity.checkWifiState();
    }
}
