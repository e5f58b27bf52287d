/*
 * A Runnable that asks the static AlbumActivity.wifiManager to start a Wi-Fi scan each time it
 * runs.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.AlbumActivity;

/**
 * wifi scan in album activity
 */
public class AlbumWifiScanTask implements Runnable {

    public AlbumWifiScanTask(AlbumActivity albumActivity) { }

    @Override
    public void run() {
        AlbumActivity.wifiManager.startScan();
    }
}
