package net.zennora.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;

import com.zenlavik.util.WaitLatch;

import net.zennora.NetworkBinder;

/**
 * Keeps the process routed through Wi-Fi: when Wi-Fi connects again, the process is bound to it
 * once more (NetworkBinder binds only once); when it drops, the binding is released.
 */
public final class WifiStateReceiver extends BroadcastReceiver
{
    public final ConnectivityManager connectivityManager;

    public WifiStateReceiver(ConnectivityManager connectivityManager)
    {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // Broadcasts without network info are ignored.
        if (info == null)
            return;
        // Only DISCONNECTED unbinds; other states that are not connected, such as connecting,
        // leave the binding in place.
        if (info.isConnected())
        {
            // An unrestricted Wi-Fi network is requested; every connect registers a new
            // NetworkBinder with a fresh latch.
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            connectivityManager.registerNetworkCallback(builder.build(), new NetworkBinder(connectivityManager, new WaitLatch()));
        }
        else if (info.getState() == NetworkInfo.State.DISCONNECTED)
            connectivityManager.bindProcessToNetwork(null);
    }
}
