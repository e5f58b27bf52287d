package com.norbelor.TypeS.Backup_Dashcam;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

/**
 * Runs on the UI thread after a failed download. DownloadListener has already set upgrade_flag to
 * 0.
 */
public class ResetUpgradeFlagTask implements Runnable {

    // 持有外部 DownloadListener 實例，才能存取 retrycmd 與 systemSettingActivity
    public final DownloadListener outer;

    public ResetUpgradeFlagTask(DownloadListener outer) {
        this.outer = outer;
    }

    /**
     * disconnect() and setWifiEnabled(false) run one after the other with no wait. Only
     * checkWifiState() is deferred, by 5 s.
     */
    @Override
    public void run() {
        // 1. 取得外部物件 retrycmd
        retrycmd cmd =
                outer.outer.outer;

        // 2. 重置 upgrade_flag
        cmd.upgrade_flag = 0;

        // 3. 拿到 ApplicationContext 的 WifiManager
        WifiManager wifiManager = (WifiManager) cmd
                .systemSettingActivity
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        // 4. 斷開連線
        wifiManager.disconnect();

        // 5. 延遲 3 秒排一個空的任務
        Handler handler = new Handler();
        handler.postDelayed(() -> { /* 空任務 */ }, 3_000L);

        // 6. 關閉 Wi-Fi
        wifiManager.setWifiEnabled(false);

        // 7. 再延遲 5 秒後呼叫 checkWifiState()
        handler.postDelayed(
                new CheckWifiStateOnFailTask(this),
                5_000L
        );
    }
}
