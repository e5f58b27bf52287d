/*
 * Network callback that binds the whole process to the first network reported available, using
 * bindProcessToNetwork from API 23 on and the static setProcessDefaultNetwork before that. It then
 * unregisters itself, so it acts only once, and signals success on the given latch.
 */
package net.zennora;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import com.zenlavik.util.WaitLatch;

public final class NetworkBinder extends ConnectivityManager.NetworkCallback
{
    public final ConnectivityManager connectivityManager;
    public final WaitLatch listener;

    public NetworkBinder(ConnectivityManager connectivityManager, WaitLatch listener)
    {
        this.connectivityManager = connectivityManager;
        this.listener = listener;
    }

    @Override
    public void onAvailable(Network network)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            connectivityManager.bindProcessToNetwork(network);
        else
            ConnectivityManager.setProcessDefaultNetwork(network);

        connectivityManager.unregisterNetworkCallback(this);
        listener.signalSuccess();
    }
}
