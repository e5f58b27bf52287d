/*
 * Sets up JPush for MainActivity. It turns on debug mode, initialises the SDK, registers a new
 * JpushReceiver for notification-received broadcasts at system-high priority, and finally calls
 * the activity's registerMessageReceiver.
 */
package app.receiver.jpush;

import android.content.IntentFilter;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.norbelor.TypeS.JPush.JpushReceiver;
import com.norbelor.TypeS.MainActivity;

/**
 * JPush registration, use for MainActivity
 */
public class JpushRegisterTask implements Runnable {
    public final MainActivity activity;

    public JpushRegisterTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        JpushReceiver jPushReceiver = new JpushReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        JPushInterface.setDebugMode(true);
        JPushInterface.init(activity);

        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered.
        // The catch turns that into a log line, so registration continues.
        try {
            activity.unregisterReceiver(jPushReceiver);
        } catch (Exception e) {
            Log.e("Type_S_Drive", "MainActivity - " + "unRegisterWifiScanReceiver -> myReceiver is already unregistered");
        }

        activity.registerReceiver(jPushReceiver,intentFilter);
        // init runs a second time, now with the application context rather than the activity.
        JPushInterface.init(activity.getApplicationContext());
        activity.registerMessageReceiver();
    }
}
