/*
 * Runs the repeated device scan for a FNRemoteDiscovery on the thread registered as its
 * scanThread. The loop and every callback keep going only while that field still equals the thread
 * that started the run. Each round first hands pending devices to stale removal. Then, by protocol
 * bit, it restarts the BLE scan, starts a Wi-Fi gateway/ARP thread and an Otus scan. It then waits
 * until each running scanner has finished and scanPeriod has passed. Results from every source go
 * to FNRemoteDiscovery.notifyListeners as lists of string maps keyed IP, MAC, PROTOCOL and others.
 */
package discovery.remote;

import com.zenlavik.camera.remote.OtusDiscovery;
import com.zenlavik.fncamera.FNRemoteDiscovery;
import com.zenlavik.util.DeviceInfo;
import com.zenlavik.util.BleScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class DiscoveryLoop implements Runnable
{
    public final FNRemoteDiscovery discovery;

    public DiscoveryLoop(FNRemoteDiscovery discovery)
    {
        this.discovery = discovery;
    }

    @Override
    public void run()
    {
        // Identifies this run. Assigning another thread or null to scanThread ends the loop and
        // makes callbacks on other threads drop their results.
        final Thread current = Thread.currentThread();

        if (discovery.scanThread == null || !discovery.scanThread.equals(current))
            return;

        // protocol bit 4: BLE
        if ((discovery.protocols & 4) == 4)
        {
            // setup ble listener
            BleScanner bleScanner = BleScanner.getInstance(discovery.context);
            // The BLE listener is installed once per run, outside the loop; each round only
            // restarts the scan.
            bleScanner.setListener(new BleScanner.BleDiscoveryListener()
            {
                @Override
                public void onBleDiscovery(ArrayList<DeviceInfo> devices)
                {
                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                    for (DeviceInfo device : devices)
                    {
                        HashMap<String, String> info = new HashMap<>();

                        // BLE devices have no IP, so the address with a "ble:" prefix serves as
                        // the IP key; merges then match them by it, and deviceInfo maps it back to
                        // the DeviceInfo.
                        String ip = "ble:" + device.address;
                        discovery.deviceInfo.put(ip, device);
                        info.put("IP", ip);
                        info.put("MAC", device.address);
                        info.put("MSG", device.name);
                        info.put("NAME", device.name);
                        info.put("PROTOCOL", "BLE");
                        list.add(info);
                    }

                    if (discovery.scanThread != null && discovery.scanThread.equals(current))
                        FNRemoteDiscovery.notifyListeners(discovery, list, true);
                }
            });
        }

        while (discovery.scanThread != null && discovery.scanThread.equals(current))
        {
            // setup wait
            final CountDownLatch[] wait = new CountDownLatch[1];

            // The one-element wait array lets the callbacks created below read a latch that is
            // assigned after they exist. scanners lists the names of scanners still running and is
            // guarded by its own lock.
            ArrayList<String> scanners = new ArrayList<>();
            synchronized (discovery.devices)
            {
                // Done under the device list lock, so a merge cannot queue entries between the
                // removal and the clear.
                FNRemoteDiscovery.removeStaleDevices(discovery, discovery.pendingDevices);
                discovery.pendingDevices.clear();

                if ((discovery.protocols & 4) == 4)
                    BleScanner.getInstance(discovery.context).restartScan();

                // protocol bit 1: WiFi
                if ((discovery.protocols & 1) == 1)
                {
                    // list all ip
                    scanners.add("UNKNOWN");
                    // Each scanner started in this round removes its name and counts down the
                    // latch, if one exists yet, when it finishes.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (discovery.wifiManager.isWifiEnabled())
                            {
                                // get gateway info
                                String localIp = discovery.wifiManager.getGatewayIp();
                                String localMac = discovery.wifiManager.getGatewayMac();
                                String localUid = discovery.wifiManager.getGatewaySSID();

                                if (localIp != null)
                                {
                                    // clear device list?
                                    boolean clear = false;
                                    // A gateway IP, MAC or SSID that differs from the last
                                    // non-null value seen means the network changed. The stored
                                    // device list is then cleared before the gateway entry is
                                    // reported.
                                    if (discovery.localIp != null && !discovery.localIp.equals(localIp))
                                        clear = true;

                                    discovery.localIp = localIp;

                                    ArrayList<HashMap<String, String>> listLc;
                                    listLc = new ArrayList<>();
                                    HashMap<String, String> deviceInfo = new HashMap<>();
                                    deviceInfo.put("IP", localIp);
                                    if (localMac != null)
                                    {
                                        deviceInfo.put("MAC", localMac);
                                        if (!clear && discovery.localMac != null && !discovery.localMac.equals(localMac))
                                            clear = true;
                                    }
                                    discovery.localMac = localMac;
                                    if (localUid != null)
                                    {
                                        deviceInfo.put("SSID", localUid);
                                        if (!clear && discovery.localUid != null && !discovery.localUid.equals(localUid))
                                            clear = true;
                                    }
                                    discovery.localUid = localUid;
                                    deviceInfo.put("PROTOCOL", "WIFI");
                                    listLc.add(deviceInfo);

                                    if (clear)
                                        discovery.devices.clear();
                                    if (discovery.scanThread != null && discovery.scanThread.equals(current))
                                        FNRemoteDiscovery.notifyListeners(discovery, listLc, true);
                                }

                                // The new ARP table becomes deviceIndex. The stored list is then
                                // merged into itself, so each entry matches by its own IP and gets
                                // a missing MAC from the new index.
                                HashMap<String, String> listArp = discovery.wifiManager.getWifiListFromArp(true, discovery.scanPeriod);

                                synchronized (discovery.devices)
                                {
                                    discovery.deviceIndex = listArp;
                                    if (discovery.scanThread != null && discovery.scanThread.equals(current))
                                        discovery.handler.post(new DeviceMergeTask(discovery, false, discovery.devices));
                                }
                            }
                            else if (discovery.wifiManager.isWifiApEnabled())
                            {
                                // In access point mode there is no gateway, so each IP-to-MAC
                                // entry of the ARP table is reported as a Wi-Fi device.
                                HashMap<String, String> listArp = discovery.wifiManager.getWifiListFromArp(true, discovery.scanPeriod);
                                ArrayList<HashMap<String, String>> listLc = new ArrayList<>();
                                for (Map.Entry<String, String> compMap : listArp.entrySet())
                                {
                                    HashMap<String, String> deviceInfo = new HashMap<>();
                                    deviceInfo.put("IP", compMap.getKey());
                                    deviceInfo.put("MAC", compMap.getValue());
                                    deviceInfo.put("PROTOCOL", "WIFI");
                                    listLc.add(deviceInfo);
                                }

                                if (discovery.scanThread != null && discovery.scanThread.equals(current))
                                    FNRemoteDiscovery.notifyListeners(discovery, listLc, true);
                            }

                            synchronized (scanners)
                            {
                                scanners.remove("UNKNOWN");
                                if (wait[0] != null)
                                    wait[0].countDown();
                            }
                        }
                    }).start();

                    // OTUS is listed before start2 is called, so a completion callback that fires
                    // early still finds its entry to remove.
                    synchronized (scanners)
                    {
                        scanners.add("OTUS");
                    }
                    discovery.scanner = OtusDiscovery.start2(discovery.context, discovery.scanPeriod, new OtusDiscovery.OtusDiscoveryListener()
                    {
                        @Override
                        public void onOtusDiscovered(HashMap<String, String> listAll)
                        {
                            ArrayList<HashMap<String, String>> listLc = new ArrayList<>();
                            for (Map.Entry<String, String> compMap : listAll.entrySet())
                            {
                                HashMap<String, String> deviceInfo = new HashMap<>();
                                deviceInfo.put("IP", compMap.getKey());
                                String msg = compMap.getValue();
                                // "OtusBonjour_" + 17-char MAC + "_" + message
                                if (msg.startsWith("OtusBonjour_") && msg.length() > 29 && msg.substring(29).startsWith("_"))
                                {
                                    // Example: "OtusBonjour_AA:BB:CC:DD:EE:FF_Cam1" has its
                                    // 12-character prefix skipped, so MAC is AA:BB:CC:DD:EE:FF and
                                    // MSG is Cam1. A value that does not match is kept whole as
                                    // MSG, with no MAC.
                                    String MAC = msg.substring(12, 29);
                                    msg = msg.substring(30);
                                    deviceInfo.put("MAC", MAC);
                                }
                                deviceInfo.put("MSG", msg);
                                deviceInfo.put("TYPE", "OTUS");
                                deviceInfo.put("PROTOCOL", "WIFI");
                                listLc.add(deviceInfo);
                            }

                            if (discovery.scanThread != null && discovery.scanThread.equals(current))
                                FNRemoteDiscovery.notifyListeners(discovery, listLc, true);
                        }

                        @Override
                        public void onOtusScanComplete()
                        {
                            synchronized (scanners)
                            {
                                scanners.remove("OTUS");
                                if (wait[0] != null)
                                    wait[0].countDown();
                            }
                        }
                    });
                }

                if (scanners.size() > 0)
                {
                    synchronized (scanners)
                    {
                        // Sized to the scanners still listed plus one for the timer, so the wait
                        // ends only after each of them is done and scanPeriod has passed. Example:
                        // if the Wi-Fi thread already finished, only OTUS is listed and the count
                        // is 2.
                        wait[0] = new CountDownLatch(scanners.size() + 1);
                    }
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // After an interrupt the exception is printed and the tick still
                                // counts down, so the latch cannot lose this count.
                                Thread.sleep(discovery.scanPeriod);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            // wakeup waiting thread
                            if (wait[0] != null)
                                wait[0].countDown();
                        }
                    }).start();
                }
            }

            // wait for done
            try
            {
                // With no Wi-Fi scan started the latch is null and a round is a plain sleep of
                // scanPeriod, while BLE results arrive through the listener. An interrupt only
                // cuts the wait short, and the loop condition decides whether another round runs.
                if (wait[0] != null)
                    wait[0].await();
                else
                    Thread.sleep(discovery.scanPeriod);
            }
            catch (InterruptedException e)
            {
            }
        }
    }
}
