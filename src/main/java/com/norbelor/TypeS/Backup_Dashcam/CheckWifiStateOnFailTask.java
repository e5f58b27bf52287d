/*
 * Scheduled 5 seconds after Wi-Fi is switched off on a failed download, it follows four outer
 * links to the settings activity and calls checkWifiState().
 */
package com.norbelor.TypeS.Backup_Dashcam;

/**
 * 下載失敗後延遲呼叫 checkWifiState()
 */
public class CheckWifiStateOnFailTask implements Runnable {

    public final ResetUpgradeFlagTask outer;   // 外部 ResetUpgradeFlagTask

    public CheckWifiStateOnFailTask(ResetUpgradeFlagTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // 呼叫外部 SystemSettingActivity 的 checkWifiState()
        outer.outer.outer.outer.systemSettingActivity.checkWifiState();
    }
}
