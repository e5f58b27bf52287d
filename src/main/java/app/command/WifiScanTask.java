package app.command;

import com.norbelor.TypeS.Backup_Dashcam.MainActivity2;

/**
 * WiFi scanning task, use for MainActivity2
 */
public class WifiScanTask implements Runnable {

    /**
     * The activity argument is ignored; only the static wifiManager is used.
     */
    public WifiScanTask(MainActivity2 mainActivity2) { }

    @Override
    public void run() {
        MainActivity2.wifiManager.startScan();
    }
}
