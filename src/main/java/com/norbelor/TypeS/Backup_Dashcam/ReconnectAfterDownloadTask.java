/*
 * After a successful download, tears down the Wi-Fi link by forgetting the configured network
 * whose SSID contains the activity's nowssid, then disconnecting and disabling Wi-Fi in timed
 * steps. It is posted through runOnUiThread, so the runOnUiThread calls inside it execute at once
 * and the Handler it creates posts back to that same thread.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.List;

public class ReconnectAfterDownloadTask implements Runnable {

    public final DownloadListener outer;

    public ReconnectAfterDownloadTask(DownloadListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // 1. 拿到 ApplicationContext 的 WifiManager
        WifiManager wifiManager = (WifiManager)
                outer.outer.outer.systemSettingActivity.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);

        // Stays -1 if no configured SSID contains nowssid; that value is still handed to the
        // removal task.
        int netId = -1;
        // 2. 輪詢所有已配置的 WifiConfiguration
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration wc : networks) {
            String mySSID = wc.SSID;
            // 如果 SSID 包含 nowssid，就拿到對應的 networkId 並跳出迴圈
            if ((mySSID != null)
                    && (mySSID.contains(outer.outer.outer.systemSettingActivity.nowssid))) {
                netId = wc.networkId;
                break;
            }
        }
        // 3. 在 UI 線程移除指定的 Wi-Fi 配置
        outer.outer.outer.systemSettingActivity.runOnUiThread(
                new RemoveNetworkAfterDownloadTask(this, wifiManager, netId)
        );
        // 4. 等 3 秒後，在 UI 線程呼叫 disconnect()
        try {
            // Holds the running thread for 3 seconds; the Handler delays below count from after
            // this sleep, so the 3 s and 5 s tasks fire about 6 s and 8 s after this task starts.
            Thread.sleep(3_000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        outer.outer.outer.systemSettingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wifiManager.disconnect();
            }
        });
        // 5. 3 秒後強制關閉 Wi-Fi，再排一次 Handler
        Handler handler = new Handler();
        handler.postDelayed(
                new DisableWifiAfterDownloadTask(this, wifiManager),
                3_000L
        );

        // 6. 5 秒後再做一次檢查
        handler.postDelayed(
                new DelayedDisableWifiAfterDownloadTask(this, wifiManager),
                5_000L
        );
    }
}
