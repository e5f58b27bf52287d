/*
 * Shows one downloaded picture full screen, either in a VR photo view or in a zoomable flat view.
 * onCreate reads the name and URL from the intent extras. A worker thread then reads the metadata
 * of the local copy to choose the view and fetches the pixels from the URL, and the UI thread
 * builds the view. CloseDialogReceiver closes the screen when system dialogs close or the screen
 * turns off, clearing the application's retry helpers and disconnecting the camera. The public VR
 * helpers do nothing until the photo view exists.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.asha.vrlib.MDVRLibrary;
import com.norbelor.TypeS.R;
import com.norbelor.TypeS.Backup_Dashcam.utils.GlobalVars;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.xmp.XmpDirectory;
import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRPhotoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ImageviewActivity extends AppCompatActivity  {

    public static final String TAG = ImageviewActivity.class.getSimpleName();


    public ImageView closeButton;
    public View closeLayout;
    public CloseDialogReceiver closeReceiver;
    public FNVRImageView videoView;
    public FNVRPhotoView photoView;
    public Bitmap bitmap;
    public String playUrl;
    public String playName;
    public TextView titleView;
    /**
     * Filled only by connect_try, with the IP of the last scanned device that has one.
     */
    public String IP_ADDRESS = null;

    private AtomicLong cmdSendTime = new AtomicLong(0);
    /**
     * Integer elements start out null, so onCreate sets each of them to 0 before any use.
     */
    public Integer[] intBuffer = new Integer[7];

    /**
     * Non-null at start, so if metadata reading throws before the loops, the VR view is chosen; a
     * null value selects the flat zoomable view.
     */
    public String cameraMake = "";
    /**
     * Stays false unless the XMP capture software value marks the image as upward.
     */
    public boolean upwardProjection = false;

    /**
     * Tries every scanned device that reports an "IP" entry, in list order. Each connect
     * overwrites the application's connect map, so only the last attempt's result remains there.
     */
    public void connect_try() {
        ArrayList list = MainActivity2.mCameraDiscovery.scanAllDevice(1000);
        Log.i(TAG, "deviceList: " + list);
        if (list.size() == 0) {
            return;
        }
        for (Object device : list) {
            IP_ADDRESS = (String) ((HashMap) device).get("IP");
            if (IP_ADDRESS == null) {
                continue;
            }
            ((ExampleApplication)getApplication()).connect = ((ExampleApplication)getApplication()).mCamera.connect(IP_ADDRESS, true);
            Log.i(TAG, "connect: " + ((ExampleApplication)getApplication()).connect);
            ((ExampleApplication)getApplication()).connect.get("errorCode").equals(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < intBuffer.length; i++) {
            intBuffer[i] = 0;
        }
        setContentView(R.layout.imageviewer);

        // The launching intent must carry extras, or getString below throws NullPointerException;
        // "play_url" and "play_name" are expected.
        Bundle intent = this.getIntent().getExtras();
        playUrl = intent.getString("play_url");
        intent.getString("smb_url");



        closeButton =   this.findViewById(R.id.close2);
        playName = intent.getString("play_name");
        videoView= this.findViewById(R.id.video_view);

        closeButton.setOnClickListener(clickListener);

        titleView= this.findViewById(R.id.title_value);
        titleView.setText(playName);

        closeLayout=this.findViewById(R.id.close_layout);
        closeLayout.setOnClickListener(clickListener);

        closeReceiver = new CloseDialogReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        filter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(closeReceiver, filter);

        // Metadata parsing and the network fetch run on a new thread so they stay off the UI
        // thread; results pass back through the bitmap, cameraMake and upwardProjection fields.
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {

                // Metadata comes from the local file named playName, while the pixels come from
                // playUrl, so both must point to the same image.
                String path = GlobalVars.default_storage_root_path+"/Type_S_Drive/download_video/";

                File file = new File(path+playName );
                try {
                    Metadata metadata = ImageMetadataReader.readMetadata(file);

                    // Stop at the first directory that carries a camera make (EXIF tag 0x10f)
                    for(Directory mDirectory : metadata.getDirectories()) {
                        // Each pass overwrites cameraMake, so if no directory has the tag, it ends
                        // as null and the flat view is used.
                        if ((cameraMake = mDirectory.getString(0x10f)) != null) {
                            break;
                        }
                    }

                    // An XMP directory without GPano:CaptureSoftware sets cameraMake to null. For
                    // example, a file with a make tag but such an XMP block still opens in the
                    // flat view.
                    for (Directory directory : metadata.getDirectories()) {
                        if (directory instanceof XmpDirectory) {
                            XmpDirectory xmp = (XmpDirectory) directory;
                            Map<String, String> xmpMap = xmp.getXmpProperties();
                            String value = xmpMap.get("GPano:CaptureSoftware");
                            if(value != null) {
                                // VR_UP is tested first, so a value containing both markers counts
                                // as upward.
                                if(value.contains("VR_UP")) {
                                    upwardProjection = true;
                                    break;
                                }
                                else if(value.contains("VR_DOWN")) {
                                    upwardProjection = false;
                                    break;
                                }
                            } else {
                                cameraMake = null;
                            }
                        }
                    }
                } catch (ImageProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Do a network request
                try {
                    // On any failure the bitmap stays null, and decodeStream also returns null for
                    // data it cannot decode, so the UI step must accept a null image.
                    URL url = new URL(playUrl);
                    InputStream in = (InputStream) url.getContent();
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Views may only be touched on the UI thread, so the view is built here after the
                // background work has finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final Bitmap image = bitmap;
                       if(cameraMake != null) {
                            // Creates the VR view only once and only with a real bitmap. A null
                            // image with no existing view adds nothing.
                            if((image != null) && (photoView == null)) {

                                photoView = new FNVRPhotoView(ImageviewActivity.this);
                                photoView.setBitmap(image);
                                videoView.addView(photoView, 0, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                            else {
                                if (photoView != null) {
                                    videoView.addView(photoView, 0, new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                }
                            }
                        } else {
                            // Flat path: the zoomable view is added even when image is null and
                            // then simply shows nothing.
                            final ZoomImageView imgView = new ZoomImageView(ImageviewActivity.this);
                            videoView.addView(imgView, 0, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            imgView.setImageBitmap(image);
                        }
                        if(bitmap != null) {
                            int pic_width = bitmap.getWidth();
                            int pic_height = bitmap.getHeight();
                        }

                        // Interactive and projection modes are set only when the VR view exists.
                        // The final projection mode depends on upwardProjection from the XMP
                        // check.
                        if(cameraMake != null && photoView != null) {
                            photoView.getVRLibrary().switchInteractiveMode(ImageviewActivity.this, 2);
                            photoView.getVRLibrary().switchProjectionMode(ImageviewActivity.this, 228);

                            if (upwardProjection) {
                                photoView.getVRLibrary().switchProjectionMode(ImageviewActivity.this, 218);
                            }
                            else {
                                photoView.getVRLibrary().switchProjectionMode(ImageviewActivity.this, 228);
                            }
                        }
                    }
                });
            }
        });

        ((ExampleApplication)getApplication()).mCamera.setRemoteCameraListener(remoteCameraListener);
    }

    /**
     * Closes the viewer when the system dismisses dialogs (for example, the home key) or the
     * screen turns off.
     */
    public class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getAction();

            if (reason.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")|| reason.equals("android.intent.action.SCREEN_OFF")) {
                // Unregistering here means the later call in onDestroy throws
                // IllegalArgumentException, which onDestroy catches.
                unregisterReceiver(closeReceiver);
                {
                    if (((ExampleApplication)getApplication()).m_Networkthread != null) {
                        ((ExampleApplication)getApplication()).m_Networkthread.touch_trigger(Networkthread.playertry_clear);
                    }
                    if (((ExampleApplication)getApplication()).m_retrycmd != null) {
                        ((ExampleApplication)getApplication()).m_retrycmd.touch_trigger(retrycmd.clear_flag);
                    }
                    // Disconnects only when a camera exists and its session map's errorCode equals
                    // Integer 0. The disconnect runs on a worker thread to keep the network call
                    // off the UI thread.
                    if((((ExampleApplication)getApplication()).mCamera != null) && ((ExampleApplication)getApplication()).mCamera.sessionHolder().get("errorCode").equals(0)) {
                            runOnWorkThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((ExampleApplication)getApplication()).mCamera.disconnect();
                                }
                            });
                    }
                }
                // finish runs whether or not a disconnect was started, without waiting for it.
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();



    }

    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    public void onDestroy() {
        // The receiver may already be unregistered by CloseDialogReceiver, so the exception is
        // expected and ignored.
        try {
            unregisterReceiver(closeReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered by CloseDialogReceiver
        }
        super.onDestroy();

    }

    /**
     * Starts a new thread on each call and keeps no reference, so the work can be neither joined
     * nor cancelled.
     */
    public final void runOnWorkThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Installed on the shared camera at the end of onCreate. Only onNotification does anything.
     */
    public OnRemoteCameraListener remoteCameraListener = new OnRemoteCameraListener() {
        @Override
        public void onFileTransfer(Object o, File file, String filename, long actualRate, long sizeTransferred, HashMap<String, Object> requestInfo, FNDataTransferStatus status) {
        }

        @Override
        public void onThumbTransfer(Object o, File file, String type, long actualRate, long sizeTransferred, HashMap<String, Object> requestInfo, boolean cancelled, FNDataTransferStatus status) {
        }

        @Override
        public void onNotification(final int notificationCode, HashMap<String, Object> data) {
            // Only notification code 0x25 reacts, by querying sessionHolder on a new thread; the
            // returned map is discarded.
            if (notificationCode == 0x25) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ((ExampleApplication)getApplication()).mCamera.sessionHolder();
                    }
                }).start();
            }
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onCameraUnstableAndReconnectSuccess() {
        }
    };



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press, not auto-repeats, schedules finish on a worker thread. The
        // super call still runs for every key, and its default back handling also closes the
        // activity.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ) {

            runOnWorkThread(new Runnable() {
                @Override
                public void run() {

                    finish();
                }
            });
        }

        return super.onKeyDown(keyCode, event);

    }


    /**
     * Both the close icon and the surrounding close layout end the activity.
     */
    public View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.close2) {
                finish();
            }
            if(v.getId()==R.id.close_layout) {
                finish();
        }
        }
    };


    /**
     * Reports false until the VR view has been created on the UI thread.
     */
    public boolean getMotionSupport() {
        boolean support = false;
        if(this.photoView != null) {

            support = this.photoView.getMotionSupport();
        }

        return support;
    }

    /**
     * Falls back to touch mode when the device lacks motion support. It returns true whenever the
     * VR library exists, even if the requested mode was replaced.
     */
    public boolean switchInteractiveMode(Activity activity, int interactiveMode) {
        boolean success = false;
        if(this.photoView != null && this.photoView.getVRLibrary() != null) {
            if(this.photoView.getMotionSupport()) {
                this.photoView.getVRLibrary().switchInteractiveMode(activity, interactiveMode);
            } else {
                this.photoView.getVRLibrary().switchInteractiveMode(activity, MDVRLibrary.INTERACTIVE_MODE_TOUCH);
            }

            success = true;
        }

        return success;
    }

    /**
     * Returns false if called before the VR view and its library exist, and in that case the
     * listener is not stored.
     */
    public boolean setGestureListener(MDVRLibrary.IGestureListener gestureListener) {
        boolean success = false;
        if(this.photoView != null && this.photoView.getVRLibrary() != null) {
            this.photoView.getVRLibrary().setGestureListener(gestureListener);
            success = true;
        }

        return success;
    }

    // Keeps the layout independent of the system font size setting
    @Override
    public Resources getResources() {
        // Runs on every resource lookup. When fontScale differs from 1, the whole configuration,
        // not just the scale, is replaced by the values from setToDefaults.
        Resources res = super.getResources();

        if (res.getConfiguration().fontScale != 1) {
            res.updateConfiguration(createDefaultConfiguration(),res.getDisplayMetrics());
        }

        return res;
    }

    private static Configuration createDefaultConfiguration() {
        Configuration config = new Configuration();
        config.setToDefaults();
        return config;
    }



}
