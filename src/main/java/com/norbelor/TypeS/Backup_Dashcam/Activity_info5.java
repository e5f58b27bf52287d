/*
 * Shows the activity_info5 layout as a screen that closes when either close view is tapped, Back
 * is pressed, a close-system-dialogs broadcast arrives or the screen turns off. onCreate registers
 * CloseReceiver. Back, the receiver itself and onDestroy can each unregister it, so every attempt
 * swallows the exception that a repeat unregister raises. On each resume, remoteCameraListener is
 * installed on the camera object held by ExampleApplication, and it reacts only to notification
 * 37.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.util.TextHelper;

import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;
import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.fncamera.OnRemoteCameraListener;

import java.io.File;
import java.util.HashMap;

public class Activity_info5 extends AppCompatActivity {

    public View closeLayout;
    public View closeButton;

    public final static int DEFAULT_CODE = 0;

    @Override
    public Resources getResources() {
        // Runs on every resource lookup. When the font scale is anything but exactly 1 (say 1.15),
        // the Resources are updated in place with TextHelper's configuration before being
        // returned; otherwise they are returned unchanged.
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1) {//非預設值
            resources.updateConfiguration(TextHelper.createDefaultConfiguration(), resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or the two findViewById calls return null and the listener
        // setup below throws.
        setContentView(R.layout.activity_info5);
        closeLayout = findViewById(R.id.close_layout);
        closeButton = findViewById(R.id.close_bn);

        closeLayout.setOnClickListener(this.closeClickListener);
        closeButton.setOnClickListener(this.closeClickListener);

        closeReceiver = new CloseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(closeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        try {
            // Back or CloseReceiver may already have unregistered the receiver, and Android then
            // throws IllegalArgumentException; catching it lets super.onDestroy still run.
            unregisterReceiver(closeReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a Back press acts, since held-key repeats have a repeat count
        // above 0; the event still goes to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            try {
                if (closeReceiver != null) {
                    unregisterReceiver(closeReceiver);
                }
            } catch (Exception e) {
            }
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // The listener is reinstalled on the camera object held by ExampleApplication on every
        // resume, not only the first.
        super.onResume();
        ((ExampleApplication) getApplication()).mCamera.setRemoteCameraListener(remoteCameraListener);
    }

    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.close_layout) {
                finish();
            }
            if (v.getId() == R.id.close_bn) {
                finish();
            }
        }
    };

    public CloseReceiver closeReceiver;

    // Closes this screen when system dialogs are dismissed or the screen turns off
    public class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself before finishing, so a second broadcast before
            // destruction is not handled again; failures are ignored.
            try {
                if (closeReceiver != null) {
                    unregisterReceiver(closeReceiver);
                }
            } catch (Exception e) {
            }
            finish();
        }
    }

    /**
     * Every callback but onNotification has an empty body.
     */
    public OnRemoteCameraListener remoteCameraListener = new OnRemoteCameraListener() {

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onCameraUnstableAndReconnectSuccess() {


        }

        @Override
        public void onThumbTransfer(Object tag, File file, String fileName, long fileSize, long currentSize, HashMap<String, Object> camera, boolean isSuccess, FNDataTransferStatus status) {
        }

        @Override
        public void onFileTransfer(Object tag, File file, String fileName, long fileSize, long currentSize, HashMap<String, Object> camera, FNDataTransferStatus status) {
        }

        @Override
        public void onNotification(int what, HashMap<String, Object> camera) {
            // Codes other than 37 do nothing.
            switch (what) {
                case 37:
                    // Each code-37 notification starts its own thread to call sessionHolder, off
                    // the thread that delivered the callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ((ExampleApplication) getApplication()).mCamera.sessionHolder();
                        }
                    }).start();
                    break;
            }
        }

    };

    /**
     * Starts a new thread per call and keeps no reference to it.
     */
    public void runOnWorkThread(Runnable runnable) {
        Thread t = new Thread(runnable);
        t.start();
    }


}
