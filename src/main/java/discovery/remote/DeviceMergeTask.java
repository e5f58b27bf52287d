/*
 * Merges a batch of discovered device maps into the discovery's shared device list while holding
 * that list's lock. An incoming entry matches a stored one by equal IP, or by equal MAC when
 * either side has a UID. A match gets the incoming entry's changed keys copied onto it, and an
 * entry with no match is appended. Missing MACs are filled from the IP-to-MAC deviceIndex when one
 * is set. If anything changed, a copy of the list is passed through RemoteCamera.postToMain to the
 * listener.
 */
package discovery.remote;

import com.zenlavik.camera.RemoteCamera;
import com.zenlavik.fncamera.FNRemoteDiscovery;
import com.zenlavik.fncamera.OnRemoteDiscoveryListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceMergeTask implements Runnable
{
    public final FNRemoteDiscovery discovery;
    public final boolean replace;
    public final ArrayList devices;

    public DeviceMergeTask(FNRemoteDiscovery discovery, boolean replace, ArrayList devices)
    {
        this.discovery = discovery;
        this.replace = replace;
        this.devices = devices;
    }

    @Override
    public void run()
    {
        synchronized (discovery.devices)
        {
            // In replace mode the batch is also queued in pendingDevices, which DiscoveryLoop
            // hands to removeStaleDevices at the start of its next round and then clears.
            if (replace)
                discovery.pendingDevices.addAll(devices);

            boolean updated = false;
            for (HashMap<String, String> deviceLc : (ArrayList<HashMap<String, String>>) devices)
            {
                boolean match = false;
                String ipLc = deviceLc.get("IP");
                for (HashMap<String, String> device : discovery.devices)
                {
                    // Every stored entry needs an IP key, because its value is dereferenced here.
                    boolean ipMatch = device.get("IP").equals(ipLc);
                    boolean macMatch = false;
                    boolean sockUid = false;
                    if (!ipMatch)
                    {
                        sockUid = deviceLc.get("UID") != null;
                        if (sockUid || device.get("UID") != null)
                        {
                            String macLc = deviceLc.get("MAC");
                            if (macLc != null)
                            {
                                String macRs = device.get("MAC");
                                if (macRs != null && macLc.equals(macRs))
                                    macMatch = true;
                            }
                        }
                    }

                    // sockUid is only computed when the IPs differ, so on an IP match every
                    // changed key is copied, IP and PROTOCOL included.
                    if (ipMatch || macMatch)
                    {
                        // merge
                        match = true;
                        for (Map.Entry<String, String> entryLc : deviceLc.entrySet())
                        {
                            String paramName = entryLc.getKey();
                            String paramValue = entryLc.getValue();

                            // keep the known ip and protocol when the new result has a UID, skip unchanged values
                            if (sockUid && (paramName.equals("IP") || paramName.equals("PROTOCOL")) || device.containsKey(paramName) && paramValue.equals(device.get(paramName)))
                                continue;
                            device.put(paramName, paramValue);
                            updated = true;
                        }

                        // The lookup uses the stored IP, which a UID match has left unchanged.
                        if (!device.containsKey("MAC") && discovery.deviceIndex != null)
                        {
                            // for those result not with mac address info, lookup arp table
                            String arpMac = discovery.deviceIndex.get(device.get("IP"));
                            if (arpMac != null)
                            {
                                device.put("MAC", arpMac);
                                updated = true;
                            }
                        }
                        // Stops at the first match, so each incoming entry updates at most one
                        // stored device.
                        break;
                    }
                }

                if (!match)
                {
                    if (!deviceLc.containsKey("MAC") && discovery.deviceIndex != null)
                    {
                        // for those result not with mac address info, lookup arp table
                        String arpMac = discovery.deviceIndex.get(deviceLc.get("IP"));
                        if (arpMac != null)
                            deviceLc.put("MAC", arpMac);
                    }
                    // The incoming map itself is stored, so later merges change it in place.
                    discovery.devices.add(deviceLc);
                    updated = true;
                }
            }
            if (updated)
            {
                // Copied while the lock is held, so later merges do not change which entries the
                // listener's list holds; the maps inside are still shared.
                final ArrayList snapshot = new ArrayList<>(discovery.devices);
                RemoteCamera.postToMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        OnRemoteDiscoveryListener dispatcher = discovery.dispatcher;
                        if (dispatcher != null)
                            dispatcher.onDeviceListUpdated(snapshot);
                    }
                });
            }
        }
    }
}
