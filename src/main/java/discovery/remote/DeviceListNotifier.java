/*
 * Hands a device list to the discovery's current listener on whatever thread runs it. If no
 * listener is set, the list is dropped.
 */
package discovery.remote;

import com.zenlavik.fncamera.FNRemoteDiscovery;
import com.zenlavik.fncamera.OnRemoteDiscoveryListener;

import java.util.ArrayList;

public class DeviceListNotifier implements Runnable
{
    public final FNRemoteDiscovery discovery;
    public final ArrayList devices;

    public DeviceListNotifier(FNRemoteDiscovery discovery, ArrayList devices)
    {
        this.discovery = discovery;
        this.devices = devices;
    }

    @Override
    public void run()
    {
        // Read once into a local, so the null check and the call use the same reference.
        OnRemoteDiscoveryListener dispatcher = discovery.dispatcher;
        if (dispatcher != null)
            dispatcher.onDeviceListUpdated(devices);
    }
}
