/*
 * Shows one downloaded image, opened with intent extras play_url and play_name. onCreate decodes
 * the local copy from the download folder on the UI thread. A worker thread then reads that file's
 * metadata to choose between a VR photo view and a flat ZoomImageView, reloads the bitmap from
 * play_url, and posts a UI runnable that adds the chosen view to videoView. The fields bitmap,
 * cameraMake and isVrUp are written on the worker thread and read only in that posted runnable,
 * which orders the handoff. CloseReceiver ends the camera session and the activity when the screen
 * turns off or system dialogs close, and the public VR helpers do nothing until photoView exists.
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
import androidx.appcompat.widget.AppCompatImageView;

import app.util.TextHelper;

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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ImageviewActivity2 extends AppCompatActivity {
    public static final String TAG = ImageviewActivity.class.getSimpleName();
    {
        new AtomicLong(0);
    }
    public TextView titleView;
    /**
     * Container that receives either the VR photo view or the zoom image view, always inserted at
     * child index 0.
     */
    public FNVRImageView videoView;
    public String playUrl,playName;
    public View closeLayout;
    public ImageView closeButton;
    /**
     * Created on the UI thread only when the metadata marks a VR image and a bitmap exists; it
     * stays null for flat images, which makes setGestureListener, getMotionSupport and
     * switchInteractiveMode return false.
     */
    public FNVRPhotoView photoView;
    /**
     * First set on the UI thread from the local file, then overwritten by the worker thread with
     * the content decoded from play_url.
     */
    public Bitmap bitmap;
    public Integer[] slots = new Integer[7];
    public CloseReceiver closeReceiver;
    /**
     * IP_ADDRESS ends as the "IP" value of the last device connect_try visits. cameraMake starts
     * as the empty string, which is non-null, so if reading the metadata throws, the image is
     * still treated as VR.
     */
    public String IP_ADDRESS,cameraMake="";
    /**
     * Set from the XMP capture-software value; it decides which projection mode is applied last
     * when the VR view is configured.
     */
    public boolean isVrUp=false;
    public OnRemoteCameraListener remoteCameraListener = new OnRemoteCameraListener() {

        @Override
        public void onFileTransfer(Object handler, File file,
                                   String fileName, long fileType, long fileSize,
                                   HashMap<String, Object> taskInfo, FNDataTransferStatus status)
        {

        }

        @Override
        public void onThumbTransfer(Object handler, File file, String fileName, long fileType, long fileSize, HashMap<String, Object> taskInfo, boolean isCancel, FNDataTransferStatus status) {


        }


        @Override
        public void onNotification(int notificationId, HashMap<String, Object> msgObj)
        {

            // Only notification 37 is acted on, and sessionHolder then runs on a new thread
            // instead of the listener's calling thread.
            if(notificationId==37) {
                new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        ((ExampleApplication) getApplication()).mCamera.sessionHolder();
                    }
                }).start();

            }
        }

        public void onDisconnected() {

        }

        public void onCameraUnstableAndReconnectSuccess() {

        }

    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.close2)
            {
                ImageviewActivity2.this.finish();
            }
            if(v.getId()==R.id.close_layout)
            {
                ImageviewActivity2.this.finish();
            }
        }
    };
    /**
     * Scans for devices with the argument 1000, then connects to every entry that has an "IP"
     * value. Each result map is stored in the application's connect field, so a later device
     * overwrites an earlier device's result, and an entry without an IP sets IP_ADDRESS to null.
     */
    public void connect_try(){
        ArrayList<HashMap<String,String>> deviceList =    MainActivity2.mCameraDiscovery.scanAllDevice(1000);
        Log.i(TAG, "deviceList: "+deviceList);

        for(HashMap<String, String> foundCamera: deviceList) {
            IP_ADDRESS = (String) foundCamera.get("IP");

            if (IP_ADDRESS == null) {
                // skip entries without an address
            } else {

                ((ExampleApplication) getApplication()).connect = ((ExampleApplication) getApplication()).mCamera.connect(IP_ADDRESS,true );

                Log.i(TAG,"connect: "+((ExampleApplication) getApplication()).connect);
                ((ExampleApplication) getApplication()).connect.get("errorCode").equals(0);

            }
        }
    }
    /**
     * Makes text ignore the system font scale: whenever fontScale differs from 1, the Resources
     * object is updated in place with the configuration TextHelper builds, and that same object is
     * returned.
     */
    public  Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1)//非默认值
        {
            Configuration newConfig = TextHelper.createDefaultConfiguration();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());//设置默认
        }
        return resources;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new Integer[] holds nulls, so all seven slots are set to 0 here.
        for (int i = 0; i < slots.length; i++) slots[i] = 0;
        setContentView(R.layout.imageviewer);
        // The intent must carry extras with play_url and play_name; when getExtras returns null,
        // the next line throws.
        Bundle bundle = this.getIntent().getExtras();
        playUrl = bundle.getString("play_url");

        closeButton = findViewById(R.id.close2);
        playName = bundle.getString("play_name");
        videoView = findViewById(R.id.video_view);
        closeButton.setOnClickListener(clickListener);
        titleView = findViewById(R.id.title_value);
        titleView.setText(playName);
        closeLayout = findViewById(R.id.close_layout);
        closeReceiver = new CloseReceiver();
        IntentFilter inten = new IntentFilter();
        inten.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        inten.addAction(Intent.ACTION_SCREEN_OFF);
        // The registration lasts until the receiver unregisters itself or onDestroy runs.
        registerReceiver(closeReceiver, inten);

        // Path of the local copy; the worker rebuilds the same path to read the metadata.
        File f=new File(GlobalVars.default_storage_root_path +"/Type_S_Drive/download_video/" + playName);
        // Decoding here gives the activity a bitmap even if the later URL load throws; ARGB_8888
        // keeps full 32-bit colour.
        if (f.exists()) {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream isBm= null;
            try {
                isBm = new FileInputStream(f);
                bitmap = BitmapFactory.decodeStream(isBm, null, op);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The metadata and network work run off the UI thread; everything that touches views is
        // posted back through runOnUiThread at the end.
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                //判断图片类型，普通，360

                File f = new File(GlobalVars.default_storage_root_path +"/Type_S_Drive/download_video/" + playName);
                try{
                    Metadata metadata = ImageMetadataReader.readMetadata(f);
                    // Each pass assigns cameraMake, so it keeps the make from the first directory
                    // that has one; if no directory has a make, it ends null.
                    for (Directory directory : metadata.getDirectories()) {
                        // tag 271 is the camera make
                        cameraMake = (String)directory.getString(271);
                        if (cameraMake != null) break;
                    }

                    // In each XMP directory, a GPano:CaptureSoftware value containing VR_UP or
                    // VR_DOWN sets isVrUp and stops the scan, while a missing value clears
                    // cameraMake and forces the flat view. Example: a make is found and XMP says
                    // VR_DOWN, which gives the VR view with isVrUp false; a make is found but XMP
                    // lacks the property, which gives the zoom view.
                    for (Directory directory : metadata.getDirectories()) {
                        if (directory instanceof XmpDirectory) {
                            String xmpValue = ((XmpDirectory) directory).getXmpProperties().get("GPano:CaptureSoftware");

                            if(xmpValue != null){
                                if(xmpValue.contains("VR_UP")){
                                    isVrUp = true;
                                    break;
                                }else if(xmpValue.contains("VR_DOWN")){
                                    isVrUp = false;
                                    break;
                                }
                            }else{

                                cameraMake = null;
                            }

                        }
                    }



                } catch (ImageProcessingException e) {
                    // After a read failure the fields keep what was assigned so far; if nothing
                    // was assigned, cameraMake is still the empty string.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // If opening the URL throws, bitmap keeps the local decode, but a stream that
                    // cannot be decoded sets it to null.
                    URL url = new URL(playUrl);
                    // The cast assumes the URL's content handler returns an InputStream.
                    InputStream in = (InputStream) url.getContent();
                    bitmap = BitmapFactory.decodeStream(in);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //生成viewphote
                        final Bitmap bitmap2 = bitmap;

                        // A non-null cameraMake selects the VR photo view and null selects the
                        // zoom view; with no bitmap and no photoView, the VR branch adds nothing.
                        if(cameraMake != null){
                            if(bitmap2 != null && photoView == null) {
                                photoView = new FNVRPhotoView(ImageviewActivity2.this);
                                photoView.setBitmap(bitmap2);
                                videoView.addView(photoView, 0,
                                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT));
                            }else if(photoView != null) {

                                // Reached only when photoView already exists; index 0 puts it
                                // before videoView's other children, so it draws beneath them.
                                videoView.addView(photoView, 0,
                                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT));

                            }
                        }else{

                            // Flat images get a ZoomImageView; a null bitmap leaves it empty.
                            AppCompatImageView imageview = new ZoomImageView(ImageviewActivity2.this);
                            videoView.addView(imageview, 0,
                                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                            imageview.setImageBitmap(bitmap2);

                            //ＣameraMake ＝　null 直接設定setImageBitmap

                        }

                        if(bitmap != null) {
                            bitmap.getWidth();
                            bitmap.getHeight();
                        }
                        // This applies the VR modes only when the branch above created photoView.
                        if(cameraMake != null && photoView != null) {
                            // The mode values are passed as given; the projection that ends up set
                            // depends only on isVrUp, 218 when true and 228 otherwise.
                            photoView.getVRLibrary().switchInteractiveMode(ImageviewActivity2.this, 2);
                            photoView.getVRLibrary().switchProjectionMode(ImageviewActivity2.this, 228);
                            if(isVrUp) {
                                photoView.getVRLibrary().switchProjectionMode(ImageviewActivity2.this, 218);
                            }else{
                                photoView.getVRLibrary().switchProjectionMode(ImageviewActivity2.this, 228);
                            }
                        }
                    }
                });
            }
        });
        ((ExampleApplication) getApplication()).mCamera.setRemoteCameraListener(remoteCameraListener);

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
        try {
            unregisterReceiver(closeReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered by CloseReceiver
        }
        super.onDestroy();
    }

    /**
     * Starts a new thread on every call; no handle is kept, so the work can't be joined or
     * cancelled.
     */
    public final void runOnWorkThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Runs on the main thread when the screen turns off or system dialogs close, and ends the
     * camera session before finishing the activity.
     */
    public class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                    || action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Unregistering first means broadcasts arriving during teardown are no longer
                // delivered.
                unregisterReceiver(closeReceiver);

                // Sends the playertry_clear and clear_flag triggers to the application's network
                // and retry objects, but only when those objects exist.
                if(((ExampleApplication)getApplication()).m_Networkthread != null){
                    ((ExampleApplication)getApplication()).m_Networkthread.touch_trigger(Networkthread.playertry_clear);
                }
                if(((ExampleApplication)getApplication()).m_retrycmd != null){
                    ((ExampleApplication)getApplication()).m_retrycmd.touch_trigger(retrycmd.clear_flag);
                }

                if(((ExampleApplication)getApplication()).mCamera != null) {
                    // sessionHolder is queried on the calling thread. equals(0) compares against
                    // an Integer, so only an Integer 0 errorCode leads to the disconnect, which
                    // runs on a worker thread.
                    if (((ExampleApplication) getApplication()).mCamera.sessionHolder().get("errorCode").equals(0)) {

                        runOnWorkThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ExampleApplication) getApplication()).mCamera.disconnect();
                            }
                        });
                    }
                }
                ImageviewActivity2.this.finish();
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the first down event of a back press schedules finish, on a new thread; key repeats
        // don't, and the event still reaches the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    ImageviewActivity2.this.finish();
                }
            });
        }
        return super.onKeyDown(keyCode, event);
    }

    // 设置 手势监听
    public boolean setGestureListener(MDVRLibrary.IGestureListener gestureListener) {
        // Returns false when no VR view exists, as with flat images, so callers know the listener
        // was not installed.
        if (photoView == null || photoView.getVRLibrary() == null){
            return false;
        }else {
            photoView.getVRLibrary().setGestureListener(gestureListener);
            return true;
        }
    }
    public boolean getMotionSupport(){

        // Only the VR view can report motion support; flat images report false.
        if (photoView != null ){
            return  photoView.getMotionSupport();
        }else {
            return  false;
        }
    }

    public boolean switchInteractiveMode(Activity activity, @MDVRLibrary.InteractiveMode int mode){
        if (photoView == null || photoView.getVRLibrary() == null){
            return false;
        }else {
            // Without motion support the requested mode is replaced by mode 2, and true is still
            // returned.
            if(photoView.getMotionSupport()){
                photoView.getVRLibrary().switchInteractiveMode(activity , mode);
            }else {
                photoView.getVRLibrary().switchInteractiveMode(activity , 2);
            }
            return true;
        }
    }

}
