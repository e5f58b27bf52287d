/*
 * Handles JPush broadcasts. It first builds a text listing of every extra in the intent, then
 * branches on the intent action. A notification the user opened starts MainActivity with the push
 * extras attached. A connection change is logged. The other actions only read their main extra
 * into a local.
 */
package com.norbelor.TypeS.JPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norbelor.TypeS.MainActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();

        StringBuilder sb = new StringBuilder();
        // Each key is read with its own type: the notification id as an int, the connection flag
        // as a boolean, the EXTRA key as JSON, and every other key as a string.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA string is logged and skipped, because it cannot be parsed as a
                // JSON object.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i("JPush", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    // Each JSON pair becomes its own line. For example, {"a":"1"} adds
                    // "key:cn.jpush.android.EXTRA, value: [a - 1]".
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the loop goes on with the remaining keys.
                    Log.e("JPush", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }

        if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            String extraStr = bundle.getString("cn.jpush.android.MESSAGE");
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
            //打开MainActivity


            Intent i = new Intent(context, MainActivity.class);
            // Copies every push extra across so MainActivity can read the notification's payload.
            i.putExtras(bundle);
            // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP
            // reuses an existing MainActivity and clears the activities above it.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Marks the launch as coming from an opened notification.
            i.putExtra("OPENNOTYFUNCTION", true);
            context.startActivity(i);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(action)) {

            String extrasStr = bundle.getString("cn.jpush.android.EXTRA");
        } else if ("cn.jpush.android.intent.CONNECTION".equals(action)) {
            // Falls back to false when the flag is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w("JPush", new StringBuilder("[MyReceiver]").append(action).append(" connected state change to ").append(connected).toString());
        }
    }


}
