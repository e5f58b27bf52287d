// Stand-in for the DNS-SD library (not served): the DNSSD made for an Android context, browsing on the phone's Wi-Fi address.
package com.github.druk.dnssd;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

public class DNSSDBindable extends DNSSD {
    public final Context context;

    public DNSSDBindable(Context context) {
        this.context = context;
    }

    @Override
    protected InetAddress bindAddress() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return super.bindAddress();
        }
        try {
            InetAddress address = InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
            // Only an address of this host's own interfaces can carry the browse
            return NetworkInterface.getByInetAddress(address) != null ? address : super.bindAddress();
        } catch (IOException e) {
            return super.bindAddress();
        }
    }
}
