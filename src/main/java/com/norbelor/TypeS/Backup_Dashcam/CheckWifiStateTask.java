package com.norbelor.TypeS.Backup_Dashcam;

/** 在 runOnUiThread(...) 中執行 */
public class CheckWifiStateTask implements Runnable {

    /**
     * The activity is four hops away: DelayedDisableWifiTask, ReconnectTask, VersionCheckCallback,
     * retrycmd.
     */
    public final DelayedDisableWifiTask outer;   // 外部 DelayedDisableWifiTask

    public CheckWifiStateTask(DelayedDisableWifiTask outer) {
        this.outer = outer;
    }

    /**
     * Posted with runOnUiThread from a task that is already on the main thread, so it runs at
     * once.
     */
    @Override
    public void run() {
        // 呼叫外部 SystemSettingActivity 的 checkWifiState()
        outer.outer.outer.outer.systemSettingActivity.checkWifiState();
    }
}
