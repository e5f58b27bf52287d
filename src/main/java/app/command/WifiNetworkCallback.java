/*
 * A network callback for SystemSettingActivity. When the requested network becomes available, it
 * binds the whole process to it, so the process's later sockets use that network, then removes
 * itself from the manager.
 */
package app.command;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.util.Log;

import com.norbelor.TypeS.Backup_Dashcam.SystemSettingActivity;

public class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {

    public final SystemSettingActivity activity;
    public final ConnectivityManager manager;
    public WifiNetworkCallback(SystemSettingActivity systemSettingActivity, ConnectivityManager connectivityManager){
        this.activity = systemSettingActivity;
        this.manager = connectivityManager;
    }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            try {
                // bindProcessToNetwork exists from API 23; older releases use the static
                // setProcessDefaultNetwork.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    manager.bindProcessToNetwork(network);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
            } catch (IllegalStateException e) {
                // Binding failures are only logged with the activity's tag and prefix.
                Log.e(activity.TAG, (activity.logPrefix + "checkAndChangeNetwork -> NetworkCallback.onAvailable fail") + ":" + e.getLocalizedMessage());
            }
            // This runs after the try block, so the callback is removed even when binding throws,
            // and only the first onAvailable call binds.
            manager.unregisterNetworkCallback(this);
        }
    }
