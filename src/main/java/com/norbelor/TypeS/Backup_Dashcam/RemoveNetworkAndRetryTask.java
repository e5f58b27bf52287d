/*
 * Runs on the UI thread when the server offers no newer firmware: it sets upgrade_flag to 1,
 * forgets the configured network whose SSID contains nowssid, then schedules DisconnectRetryTask
 * at 1 second and DisableWifiCheckTask at 3 seconds on a Handler bound to the current thread.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.List;

public class RemoveNetworkAndRetryTask implements Runnable {

    public final VersionCheckCallback outer;

    public RemoveNetworkAndRetryTask(VersionCheckCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // 1. 將 upgrade_flag 設為 1
        this.outer.outer.upgrade_flag = 1;
        // 2. 拿到 ApplicationContext 的 WifiManager
        WifiManager wifiManager = (WifiManager)
                outer.outer.systemSettingActivity
                        .getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
        // 3. 遍歷所有已配置的 Wi-Fi，找到 SSID 包含 nowssid 的那一個
        int netId = -1;
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        // Only the first match is taken; with none, -1 reaches removeNetwork below.
        for (WifiConfiguration wc : networks) {
            String mySSID = wc.SSID;
            if ((mySSID != null) && (mySSID.contains(outer.outer.systemSettingActivity.nowssid))) {
                netId = wc.networkId;
                break;
            }
        }
        // 4. 移除該 network
        wifiManager.removeNetwork(netId);
        // 5. 延遲 1 秒後執行 disconnect
        Handler handler = new Handler();
        // Both delays count from the same moment, so the disconnect comes two seconds before Wi-Fi
        // is switched off.
        handler.postDelayed(
                new DisconnectRetryTask(this, wifiManager),
                1_000L
        );
        // 6. 延遲 3 秒後關閉 Wi-Fi 並檢查狀態
        handler.postDelayed(
                new DisableWifiCheckTask(this, wifiManager),
                3_000L
        );
    }
}
