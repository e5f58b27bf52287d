/*
 * Queued on the UI thread by VersionCheckCallback when a newer firmware file already exists
 * locally, it forgets the configured network whose SSID contains nowssid, disconnects, and
 * schedules the Wi-Fi shutdown and a state check. Because it runs on the UI thread, its
 * runOnUiThread calls execute immediately and its Handler posts back to that thread.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.List;

public class ReconnectTask implements Runnable {
    public final VersionCheckCallback outer;


    public ReconnectTask(VersionCheckCallback versionCheckCallback) {
        this.outer = versionCheckCallback;
    }
    @Override
    public void run() {
            // 1. 拿到 Application Context 的 WifiManager
            WifiManager wifiManager = (WifiManager)
                    outer.outer.systemSettingActivity.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
            // Remains -1 when nothing matches; only the first match is kept because of the break.
            int netId = -1;

            List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wc : networks) {
                String mySSID = wc.SSID;
                // A substring test, so an SSID stored with surrounding quotes, as
                // WifiConfiguration keeps it, still matches.
                if ((mySSID != null)
                        && (mySSID.contains(outer.outer.systemSettingActivity.nowssid))) {
                    netId = wc.networkId;
                    break;
                }
            }

            // 4. 在 UI 線程移除指定的 Wi-Fi 配置
            outer.outer.systemSettingActivity.runOnUiThread(new RemoveNetworkTask(this, wifiManager, netId));

            // 5. 等 3 秒後，在 UI 線程呼叫 disconnect()
            try {
                // The postDelayed delays below start counting only after this 3 second sleep.
                Thread.sleep(3000L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            outer.outer.systemSettingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wifiManager.disconnect();
                }
            });

            // 6. 3 秒後強制關閉 Wi-Fi，再排個 Handler
            Handler handler = new Handler();
            handler.postDelayed(new DisableWifiTask(this, wifiManager), 3_000L);

            // 7. 5 秒後再做一次檢查
            handler.postDelayed(new DelayedDisableWifiTask(this, wifiManager),5_000L);
        }
    }
