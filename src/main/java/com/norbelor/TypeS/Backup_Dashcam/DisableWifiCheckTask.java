/*
 * Posted by RemoveNetworkAndRetryTask's Handler with a 3 second delay, two seconds after the
 * queued disconnect, it switches Wi-Fi off and then calls checkWifiState() directly, reaching the
 * activity through the retry task, the callback and retrycmd.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.net.wifi.WifiManager;

/**
 * 用途：延遲 3 秒後，呼叫 setWifiEnabled(false) 並檢查狀態
 */
public class DisableWifiCheckTask implements Runnable {

    /** 外部容器 RemoveNetworkAndRetryTask */
    public final RemoveNetworkAndRetryTask outer;
    /** 傳入的 WifiManager 實例 */
    public final WifiManager wifiManager;

    public DisableWifiCheckTask(RemoveNetworkAndRetryTask outer, WifiManager wifiManager) {
        this.outer       = outer;
        this.wifiManager = wifiManager;
    }

    @Override
    public void run() {
        // 延遲後關閉 Wi-Fi
        wifiManager.setWifiEnabled(false);

        // 再呼叫 checkWifiState()
        this.outer.outer.outer.systemSettingActivity.checkWifiState();
    }
}
