/*
 * Receives the outcome of the firmware download started by VersionCheckCallback and records it in
 * retrycmd's upgrade_flag before the Wi-Fi teardown: success sets 2 and queues
 * ReconnectAfterDownloadTask on the UI thread, failure sets 0 and queues ResetUpgradeFlagTask
 * there.
 */
package com.norbelor.TypeS.Backup_Dashcam;

public class DownloadListener implements DownloadUtil.OnDownloadListener {
    // 持有外部 VersionCheckCallback 實例，才能存取其 outer（retrycmd）
    public final VersionCheckCallback outer;

    public DownloadListener(VersionCheckCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onDownloadSuccess() {
        // 升級下載成功
        outer.outer.upgrade_flag = 2;
        outer.outer.systemSettingActivity.runOnUiThread(
                new ReconnectAfterDownloadTask(this)
        );
    }
    @Override
    public void onDownloading(int progress) {
        System.out.println("");
    }

    @Override
    public void onDownloadFailed() {
        System.out.println("");
        // 升級檔案下載失敗
        outer.outer.upgrade_flag = 0;
        outer.outer.systemSettingActivity.runOnUiThread(
                new ResetUpgradeFlagTask(this)
        );

    }
}
