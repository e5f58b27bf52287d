/*
 * Shows the dashcam album: the recordings on the camera's SD card and the files already downloaded
 * to phone storage, each in its own RecyclerView. Before the card list can load, it puts the phone
 * back on the camera's Wi-Fi. It does this through a scan receiver and saved network
 * configurations before Android 10, and through a network request from Android 10 on. It then
 * calls connect on the application's camera object, and MyHandler keeps retrying until a result
 * code ends the loop. Thumbnails and downloads run on worker threads and report back through
 * runOnUiThread tasks and the remote camera listener. MENU_FLAG and a set of atomic and volatile
 * flags, shared by the UI thread, workers, timers and receivers, track which list is visible and
 * whether loading, downloading or closing is in progress.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.command.Adapter2NotifyTask;
import app.command.AlbumAdapterNotifyTask;
import app.command.album.task.AlbumCloseTask;
import app.command.AlbumWifiScanTask;
import app.command.DisconnectTask;
import app.command.FileTimeComparator;
import app.command.RemoteImageCallback;
import app.command.VideoAdapterNotifyTask;
import app.command.VideoAdapterRefreshTask;

import com.norbelor.TypeS.R;
import com.norbelor.TypeS.Backup_Dashcam.utils.GlobalVars;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.crashlytics.android.Crashlytics;
import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.fncamera.OnRemoteCameraListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class AlbumActivity extends AppCompatActivity {
    public String TAG = "Type_S_Drive";
    public String logPrefix = "AlbumActivity - ";
    /**
     * Entries for the clock list; handed to MyAdapter (clock_Adapter) in onCreate.
     */
    public ArrayList<file_click> m_file_click = new ArrayList<file_click>();
    /**
     * Backing list of videoAdapter (the camera file list). connect_try copies it before starting a
     * thumbnail pass, so the worker iterates a snapshot.
     */
    public ArrayList<file_data> m_file_data = new ArrayList<>();
    /**
     * Backing list of videoAdapter2 (phone storage). The tab handlers clear and refill it through
     * videoAdapter2.m_file_local.
     */
    public ArrayList<file_local> m_file_local = new ArrayList<>();
    /**
     * Which list is on screen. It is reset to 0 in onCreate. The values used here are 0 for the
     * card list (recyclerView), 2 for the video list (videoPager) and 5 for the phone-storage
     * list; 1 is set only briefly while leaving 2. Because it is static, it outlives a single
     * activity instance.
     */
    public static int MENU_FLAG;
    public static int clock_index = -1;
    public static int data_index = -1;
    public ArrayList<String> file_name = new ArrayList<>();

    public RecyclerView recyclerView, videoPager, recyclerView2;
    public MyAdapter clock_Adapter;
    public MyAdapter3 mAdapter;

    public ArrayList<Itemcarface> mItemcarface_obj;
    /**
     * Static handle to the latest created instance, set in onCreate. Runnables, the download
     * callback and click code reach views through it.
     */
    public static AlbumActivity m_AlbumActivity;
    /**
     * Shared static manager. checkWifiState and getConfiguredNetworks fetch it lazily.
     * DisconnectReceiver nulls it after removing the camera network, so the next use fetches it
     * again.
     */
    public static WifiManager wifiManager;
    /**
     * Guards networkCallback.onAvailable so the Wi-Fi timer starts only once per request.
     * connectWifiFunctionOnAndroid10 resets it to false before each request.
     */
    public boolean networkAvailable;
    /**
     * Id of the saved configuration whose SSID matched nowssid at the last successful connect.
     * DisconnectReceiver passes it to removeNetwork.
     */
    public int networkId;
    public Handler handler;
    public TextView discontText, sdcarText;
    public RelativeLayout mobileLayout, sdcarLayout;
    public View downloadlayout;
    public View loadinglayout;
    public VideoAdapter videoAdapter;
    public RecyclerView videoPager2;
    public VideoAdapter2 videoAdapter2;
    public TextView mob_clear;
    public ImageView closeImage, close_bn, closeImage2, loading, loading2, loading3, loading4;
    public TextView mobileTitle, sdcarTitle, searching;
    public AnimationDrawable loadingAnimation2, loadingAnimation, loadingAnimation3;
    public filemanage m_filemanage;
    public TextView downloadStatus, dowload_sec;
    public ConnectivityManager connectivityManager;
    public ProgressBar seekbar_progress;
    public String downloadUrl;
    public File videoFile;
    public String videoName;
    /**
     * Rounds the progress percentage to two decimals before it is parsed back, e.g. 37.456 becomes
     * "37.46".
     */
    public DecimalFormat percentFormat = new DecimalFormat("#######.00");
    /**
     * True while no download is running. The download methods set it false when they call
     * downloadFile, and the play and close buttons set it true again. onKeyDown ignores Back while
     * it is false.
     */
    public AtomicBoolean downloadFinished = new AtomicBoolean(true);
    public View albumlayout, albumlayout2, layoutClose, layoutClose2, closeLayout2, playIconView, playMapView;
    public TextView title_value;
    /**
     * Once true, the getAarraybitmap worker returns at its next item, which stops the thumbnail
     * pass when the user leaves the video list.
     */
    public AtomicBoolean play_keep = new AtomicBoolean(false);
    public String nowssid, now_pagename;
    /**
     * Set in onCreate when the camera was disconnected or had no card. A later tap on the SD tab
     * re-checks both and starts the file-list fetch once the card is present.
     */
    public boolean waitingForConnect, waitingForCard;
    /**
     * connect_try updates errorCount and connectRetryCount according to each connect result code;
     * resultSize holds the last scan-result count.
     */
    public int resultSize, errorCount, connectRetryCount;
    public Timer wifiTimer;
    /**
     * SSID prefix of the camera network. The code matches it with contains against the current
     * SSID and every scan result.
     */
    public String dashCamWifiSSID = "TYPE_S_360_Cam_";
    public List<ScanResult> scanResults;
    public TextView recordStatusText;
    public View recordStatusLayout;
    /**
     * One permit: showToast shows its message only if it takes the permit, and Recrod_status_Task
     * returns it 1.5 s later. Messages arriving during that window are dropped.
     */
    public Semaphore toastSemaphore = new Semaphore(1);
    public file_data now_file_data;
    /**
     * When 1, a finished video download opens PlayerActivity2 right away. For any other value,
     * refreshFileStatus shows the two play buttons instead.
     */
    public volatile int now_file_falg = 0;
    /**
     * Set on the first phone-storage load. Only the mobile_title handler uses it to skip
     * reloading.
     */
    public boolean isload_falg = false;
    /**
     * False while a download is incomplete. onPause and DisconnectReceiver delete videoFile only
     * in that state, and close_bn uses it to decide between hiding the panel and cancelling the
     * transfer.
     */
    public boolean downloadDone = false;
    public HashMap<String, Object> getFileList;

    public String cameraIp;
    /**
     * When 1, the getAarraybitmap loop breaks at its next item. A successful connect_try resets it
     * to 0 before starting a new pass.
     */
    public static AtomicInteger map_falg = new AtomicInteger(0);
    public AtomicBoolean close_flag = new AtomicBoolean();
    /**
     * Both are true after a successful connect and false while a retry is scheduled. isconnect2 is
     * also cleared when a tap on the SD tab starts a reconnect, and onKeyDown ignores Back while
     * it is false.
     */
    public AtomicBoolean isconnect = new AtomicBoolean(true);
    public AtomicBoolean isconnect2 = new AtomicBoolean(true);

    /**
     * Passed as play_url and play_name to PlayerActivity2 when a download finishes with
     * now_file_falg set to 1.
     */
    public String tmp_file_page_name, tmpfile_name;
    public Long tsLong;

    /**
     * The Handler is created during field initialisation with the default constructor, so it is
     * bound to the looper of the constructing thread. connect_try's worker posts retry messages
     * here.
     */
    public Handler retryConnectHandler = new MyHandler();
    /**
     * WPA2 passphrase used for the camera network. When ssid_map has an entry for nowssid, that
     * entry replaces this value before each connect attempt.
     */
    public volatile String wifiPassword = "12345678";
    public volatile boolean is_playing = false;
    /**
     * connectToDashCam, connectMultiSSIDList, connectWifi, connect_try, startWifiTimer and
     * WifiScanReceiver all return early while this is true.
     */
    public AtomicBoolean connectionClosed = new AtomicBoolean(false);

    /**
     * Builds thumbnails for downloaded videos on the calling worker thread. It only handles
     * entries that have no bitmap yet and whose video_falg is set. For each one it grabs the first
     * frame from the local path, saves it through filemanage.createfile2, posts an
     * Adapter2NotifyTask and recycles the bitmap. Image entries are left alone. A failure on one
     * file is printed, and the loop moves on to the next.
     */
    public static void extractVideoFrames(AlbumActivity rv,VideoAdapter2 videoAdapter, ArrayList<file_local> m_file_local) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Disables the adapter during extraction; the phone-storage tab handlers set enabled_false
        // back to true on the UI thread after this returns.
        videoAdapter.enabled_false.set(false);
        for(int i = 0; i<  m_file_local.size();i++) {
            if(m_file_local.get(i).m_bitmap == null) {
                retriever = new MediaMetadataRetriever();
                try {
                    if(m_file_local.get(i).video_falg){

                        MediaMetadataRetriever retriever2  = new MediaMetadataRetriever();
                        retriever2 .setDataSource( m_file_local.get(i).page_anme);

                        retriever2 .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // Time 0 asks the retriever for a frame at the start of the clip; this
                        // bitmap is what createfile2 writes.
                        m_file_local.get(i).m_bitmap =retriever2 .getFrameAtTime(0);

                        rv.m_filemanage.createfile2(m_file_local.get(i));
                        rv.runOnUiThread(new Adapter2NotifyTask (rv,videoAdapter));
                        m_file_local.get(i).m_bitmap.recycle();

                    }
                }
                catch (IllegalArgumentException ex) {
                    // The exception is only printed, so one unreadable file does not stop
                    // thumbnails for the rest.
                    System.out.println(ex);
                }catch (RuntimeException ex) {
                    System.out.println(ex);
                }finally {
                    try {
                        retriever.release();
                    }catch (RuntimeException ex) {
                        // Ignore failures while cleaning up.
                    }
                }

            }
        }
    }
    /**
     * Builds one thumbnail for a camera video streamed over HTTP. It opens the URL with
     * FFmpegMediaMetadataRetriever and tries a frame at 500 µs, then at 100 µs, with the same
     * option flag. It halves the frame, saves it through filemanage.createfile and recycles it.
     * Entry i of m_file_data is both read and written, so i must be the entry's index in that
     * list. The adapter notify sits in finally, so the list refreshes even when the grab fails.
     */
    public static void extractFFmpegFrame(AlbumActivity rv, VideoAdapter videoAdapter, ArrayList<file_data> m_file_data,int i, String url) throws IOException {
        FFmpegMediaMetadataRetriever retriever = null;

        try {
            retriever = new FFmpegMediaMetadataRetriever();
            retriever.setDataSource(url);
            String time = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
            // A null or non-numeric duration throws NumberFormatException, which is caught here so
            // the frame grab still goes ahead.
            try {
                Integer.parseInt(time);
            } catch (NumberFormatException ex) {
                // Ignore
            }
            m_file_data.get(i).m_bitmap = retriever.getFrameAtTime(500L, 3);
            // Falls back to an earlier timestamp when the first grab returns no frame.
            if(m_file_data.get(i).m_bitmap == null) {
                m_file_data.get(i).m_bitmap = retriever.getFrameAtTime(100L, 3);
            }

            //使用setScale縮小圖片
            Matrix matrix = new Matrix();
            // Scales both axes by 0.5, so a 1920x1080 frame becomes a 960x540 thumbnail; the true
            // flag turns on bilinear filtering.
            matrix.postScale(0.5F,0.5F);
            m_file_data.get(i).m_bitmap = Bitmap.createBitmap(m_file_data.get(i).m_bitmap , 0, 0, m_file_data.get(i).m_bitmap.getWidth(), m_file_data.get(i).m_bitmap.getHeight(),matrix,true);


            // Persists the scaled thumbnail before the bitmap is recycled on the next line.
            rv.m_filemanage.createfile(m_file_data.get(i).m_bitmap,m_file_data.get(i));
            m_file_data.get(i).m_bitmap.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Throwable t) {
                    // Ignore
                }
            }
            // Runs on success and on failure alike, so every attempted item triggers a
            // VideoAdapterNotifyTask on the UI thread.
            rv.runOnUiThread(new VideoAdapterNotifyTask (rv,videoAdapter));
        }
    }


    /**
     * Loads a jpg entry from the camera. The whole method holds the activity's monitor, the same
     * lock taken by connectToDashCam and by the synchronized Wi-Fi methods, so those wait while an
     * image loads. If the file is already in download_video, the entry is only pointed at it.
     * Otherwise the image is decoded synchronously and an OkHttp request for the same URL is
     * queued, handled by RemoteImageCallback for this entry. The adapter is then notified.
     */
    public static void loadRemoteImage(final AlbumActivity rv, VideoAdapter videoAdapter,ArrayList<file_data> m_file_data, int i,String url) throws IOException {
        synchronized(rv) {
            // The local copy lives under download_video by the entry's name; its presence decides
            // between fetching and just linking.
            File destinationFile = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/download_video/" + m_file_data.get(i).name);
            if (!destinationFile.exists()) {
                try {
                    URL ImageUrl = new URL(url);
                    // Blocking decode straight from the URL stream; failures are printed and
                    // m_bitmap keeps its prior value.
                    m_file_data.get(i).m_bitmap = BitmapFactory.decodeStream((InputStream)ImageUrl.getContent());

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                OkHttpClient client = new OkHttpClient();

                file_data callbackInfo = m_file_data.get(i);
                Request request = new Request.Builder().url(url).build();

                Call call = client.newCall(request);
                // enqueue returns at once; RemoteImageCallback receives the response later on
                // OkHttp's thread together with this file_data.
                call.enqueue(new RemoteImageCallback (rv,callbackInfo));

                if (callbackInfo.m_bitmap != null) {
                    callbackInfo.m_bitmap.recycle();
                }
                // getAarraybitmap skips entries whose m_bitmap_file exists, so once this path
                // holds a file, later passes do not fetch the image again.
                m_file_data.get(i).m_bitmap_file = destinationFile;
                try {
                    // Sleeping while holding the monitor spaces consecutive image loads at least
                    // one second apart.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                rv.runOnUiThread(new AlbumAdapterNotifyTask (rv,videoAdapter));
            }
            else{
                System.out.println("ggggggggggggggg");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                m_file_data.get(i).m_bitmap_file = destinationFile;
            }
            // Posted on both branches, so the list refreshes whether the image was fetched or
            // already stored.
            rv.runOnUiThread(new VideoAdapterRefreshTask (rv,videoAdapter));
        }
    }

    /**
     * Holds the activity's monitor and does nothing once the connection is closed. If the phone is
     * already on a camera network, it takes the stored password for nowssid, stops pending handler
     * work and the scan receiver, and asks retrycmd to reconnect. Otherwise it registers the scan
     * receiver, drops the current Wi-Fi and posts an AlbumWifiScanTask one second later. The scan
     * results then drive the connect through WifiScanReceiver.
     */
    public static void connectToDashCam(AlbumActivity rv) {
        synchronized(rv) {
            if (!rv.connectionClosed.get()) {
                String ssid = rv.getCurrentWifiSSID();
                // Starts the retry counter afresh for the connect this call leads to.
                rv.connectRetryCount = 0;
                if (ssid.contains(rv.dashCamWifiSSID)) {
                    // ssid_map keys are stored without quotes, while nowssid comes from
                    // WifiInfo.getSSID, which wraps UTF-8 names in double quotes, hence the
                    // replace.
                    if (rv.ssid_map.get(rv.nowssid.replace("\"", "")) != null) {
                        rv.wifiPassword = (String) rv.ssid_map.get(rv.nowssid.replace("\"", ""));
                    }
                    for (WifiConfiguration wifiConfiguration : rv.getConfiguredNetworks()) {
                        if (wifiConfiguration.SSID != null && wifiConfiguration.SSID.replace("\"", "").contains(ssid.replace("\"", ""))) {
                            break;
                        }
                    }
                    rv.removeHandlerCallbacks();
                    rv.unregisterWifiScanReceiver();
                    ((ExampleApplication) rv.getApplication()).m_retrycmd.touch_trigger(retrycmd.reconnect_flag);
                } else {
                    IntentFilter iff = new IntentFilter();
                    iff.addAction("android.net.wifi.PICK_WIFI_NETWORK");
                    iff.addAction("android.net.wifi.SCAN_RESULTS");
                    iff.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    // Registered here and unregistered through unregisterWifiScanReceiver, which
                    // tolerates a receiver that is no longer registered.
                    rv.registerReceiver(rv.wifiScanReceiver, iff);
                    wifiManager.disconnect();
                    rv.handler.postDelayed(new AlbumWifiScanTask(rv), 1000);
                }
            }
        }
    }

    /**
     * Cancels and clears the timer so startWifiTimer, which only builds a timer when the field is
     * null, can start a fresh one.
     */
    public static void cancelWifiTimer(AlbumActivity rv) {
        if (rv.wifiTimer != null) {
            rv.wifiTimer.cancel();
            rv.wifiTimer = null;
        }
    }

    /**
     * Makes sure Wi-Fi is on, then leads into connectToDashCam. If Wi-Fi is off, it enables it and
     * polls wifiCheckRunnable every 500 ms until the radio reports enabled. From Android 10 on, it
     * only schedules connectToDashCam after 500 ms. On older versions it first calls
     * connectWifi(nowssid), which selects the saved network and starts the Wi-Fi timer, and then
     * schedules the same call.
     */
    public void checkWifiState() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            handler.post(wifiCheckRunnable);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    connectToDashCam(AlbumActivity.this);
                }
            }, 500);
        } else {
            connectWifi(nowssid);
            handler.postDelayed(new Runnable() {
                public void run() {
                    connectToDashCam(AlbumActivity.this);
                }
            }, 500);
        }
    }

    // 依修改時間排序，最新的檔名放在陣列最前面
    public static void orderByDate(String path ,String[] m_list) {
        // m_list must have at least as many slots as the directory has files; callers pass the
        // array from list() on the same path.
        int a = 0;
        File file = new File(path);
        File[] files = file.listFiles();

        Arrays.sort(files, new Comparator()
        {
            public int compare(final Object o1, final Object o2) {
                final File f1 = (File) o1;
                final File f2 = (File) o2;
                // Returning only the sign of the long difference avoids truncating large
                // millisecond gaps when casting to int.
                final long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0) {
                    return 1;
                }
                else if (diff == 0) {
                    return 0;
                }
                else {
                    return -1;
                }
            }

            public boolean equals(final Object obj) {
                return true;
            }
        });
        // Files are sorted oldest first and then copied in reverse. With modification times A=10,
        // B=30, C=20, the sorted order is A, C, B and m_list becomes B, C, A.
        a =files.length-1;
        for(int i=a;i>=0;i--){
            m_list[a-i] =  files[i].getName();
        }

    }

    /**
     * Joins a chosen camera network when scanning found several. It stops pending handler work and
     * the scan receiver first. From Android 10 on, it hands off to the network-request path.
     * Before that, it adds a configuration for the SSID. If the phone is not already on it, it
     * disconnects the camera session on a worker thread and enables the saved network through
     * connectWifi.
     */
    public void connectMultiSSIDList(final String ssid) {
        if (connectionClosed.get()) {
            return;
        }

        removeHandlerCallbacks();
        unregisterWifiScanReceiver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectWifiFunctionOnAndroid10(ssid);
        } else {
            for (WifiConfiguration conf : getConfiguredNetworks()) {
                if (!conf.SSID.equals(ssid)) {
                    conf.SSID.equals("\"" + ssid + "\"");
                }
            }
            createWifiConfiguration(ssid);
            if (!ssid.equals(getCurrentWifiSSID())) {
                runOnWorkThread(new Runnable() {
                    public void run() {
                        HashMap<String, Object> disconnectResult = ((ExampleApplication)getApplication()).mCamera.disconnect();
                        Log.d(TAG, logPrefix + "showMultiSSIDList -> disconnectResult: " + disconnectResult);
                    }
                });
                // connectWifi also starts the Wi-Fi timer, which checks 2 s later whether the
                // phone reached the camera network.
                connectWifi(ssid);
            }
        }
    }

    /**
     * Enables every saved configuration whose SSID matches, ignoring quotes. enableNetwork with
     * true asks the system to connect to it, and reconnect follows. The Wi-Fi timer starts even
     * when nothing matched, so its check-and-retry cycle picks things up either way.
     */
    public void connectWifi(String ssid) {
        if (!connectionClosed.get()) {
            List<WifiConfiguration> configuredWifiList = getConfiguredNetworks();
            for (WifiConfiguration wifiConfiguration : configuredWifiList) {

                if (wifiConfiguration.SSID != null && wifiConfiguration.SSID.replace("\"", "")
                        .equals(ssid.replace("\"", ""))) {

                    wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                    wifiManager.reconnect();
                }
            }
            startWifiTimer();
        }
    }

    /**
     * From API 29, apps join a specific network through a NetworkRequest with a
     * WifiNetworkSpecifier rather than saved configurations. The request uses the SSID without
     * quotes and the current wifiPassword. Success arrives in networkCallback.onAvailable, which
     * starts the Wi-Fi timer. The method is synchronized on the activity, so it shares that lock
     * with connectToDashCam and loadRemoteImage.
     */
    public synchronized void connectWifiFunctionOnAndroid10(String ssid) {
        if (Build.VERSION.SDK_INT >= 29) {
            // Cleared so that the first onAvailable for this new request is acted on.
            networkAvailable = false;
            WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();
            builder.setSsid(ssid.replace("\"", ""));
            builder.setWpa2Passphrase(wifiPassword);
            WifiNetworkSpecifier specifier = builder.build();
            NetworkRequest.Builder request = new NetworkRequest.Builder();
            request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            request.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
            request.addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED);
            request.setNetworkSpecifier(specifier);
            NetworkRequest networkRequest = request.build();

            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            // The callback object is used for the request. The instance
            // is stored globally so disconnectWifiFunctionOnAndroid10 can unregister it later.
            connectivityManager.requestNetwork(networkRequest, networkCallback);
            GlobalVars.curConnectivityManager = connectivityManager;
            GlobalVars.curNetworkCallback = networkCallback;
        }
    }

    /**
     * Opens the camera session once the phone is on the camera's Wi-Fi. If it is not, this goes
     * back to checkWifiState. The connect call runs on a new worker thread against
     * MainActivity2.IP_ADDRESS, and the result map is kept on the application. Its errorCode picks
     * the branch: 0 finishes setup, and most other codes schedule another attempt through
     * retryConnectHandler, which calls this method again after one second. The loop ends on
     * success, on -34, after five -7 results in a row, or once connectionClosed is set.
     */
    public void connect_try() {

        if( ((ExampleApplication)getApplication()).mCamera==null){
            Log.e(TAG, logPrefix + "connect_try -> ((ExampleApplication) getApplication()).mCamera is null");
            return;
        }
        if (connectionClosed.get()) {
            return;
        }

        String wifiSsid = getCurrentWifiSSID();
        getCurrentWifiIP();
        if (!wifiSsid.contains(dashCamWifiSSID)) {
            checkWifiState();
            Log.e(TAG, logPrefix + "connect_try -> ssid is not contain " + dashCamWifiSSID);
            return;
        }
        runOnWorkThread(new Runnable() {
            public void run() {
                int error_code = 0;
                boolean retry = false;
                cameraIp = MainActivity2.IP_ADDRESS;
                HashMap<String, Object> obj = ((ExampleApplication)getApplication()).mCamera.connect(cameraIp, true);
                ((ExampleApplication)getApplication()).connect = obj;
                // The result map must carry an integer under errorCode; any value other than 0 is
                // logged before the switch.
                error_code = (int) obj.get("errorCode");
                if (error_code != 0) {
                    Log.e(TAG, logPrefix + "connect_try -> errorCode:" + error_code);
                }
                switch (error_code) {
                    case 0:
                        // After success the Wi-Fi timer, posted handler work and the scan receiver
                        // are no longer needed, and both counters start over.
                        cancelWifiTimer(AlbumActivity.this);
                        removeHandlerCallbacks();
                        unregisterWifiScanReceiver();
                        errorCount = 0;
                        connectRetryCount = 0;
                        isconnect.set(true);
                        isconnect2.set(true);
                        ((ExampleApplication)getApplication()).mCamera.stopRecord();
                        for (WifiConfiguration wifiConfiguration : getConfiguredNetworks()) {

                            if (wifiConfiguration.SSID != null && wifiConfiguration.SSID.contains(nowssid)) {

                                // Stores the matching configuration's id here and on
                                // MainActivity2; DisconnectReceiver later removes this network by
                                // that id.
                                networkId = MainActivity2.networkId = wifiConfiguration.networkId;
                                break;

                            }
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                m_AlbumActivity.loadinglayout.setVisibility(View.GONE);
                                m_AlbumActivity.loading2.setVisibility(View.GONE);
                                m_AlbumActivity.loadingAnimation2.stop();

                                // map_falg is reset before the pass so the new thumbnail loop is
                                // not stopped at its first item; the adapter list is copied so the
                                // worker iterates a snapshot.
                                m_AlbumActivity.map_falg.set(0);
                                ArrayList <file_data> test = new ArrayList<>();
                                for(file_data tmp : m_AlbumActivity.videoAdapter.m_file_data){
                                    test.add(tmp);
                                }

                                m_AlbumActivity.getAarraybitmap(m_AlbumActivity.videoAdapter,m_AlbumActivity.videoAdapter.m_file_data,test);
                            }
                        });
                        break;
                    // Counted in errorCount and always retried; the busy counter is reset.
                    case -2:
                        errorCount++;
                        connectRetryCount = 0;
                        retry = true;
                        break;
                    // Retried until five in a row: the counter goes 1 to 4 with a retry each time,
                    // and at 5 it resets to 0 and the loop stops. Any other code except the
                    // default resets the counter, so only consecutive -7 results count.
                    case -7:
                        errorCount = 0;
                        connectRetryCount++;
                        Log.e(TAG, logPrefix + "connect_try -> connectRetryCount:" + connectRetryCount);
                        if (connectRetryCount >= 5) {
                            connectRetryCount = 0;
                            retry = false;
                            getString(R.string.dashCam_liveView_device_busy_message);
                            Log.e(TAG, logPrefix + "connect_try -> busy");
                            break;
                        } else {
                            retry = true;
                            break;
                        }
                    // Stops retrying and logs that the device is in menu mode.
                    case -34:
                        errorCount = 0;
                        connectRetryCount = 0;
                        retry = false;
                        getString(R.string.dashCam_liveView_device_in_menu_message);
                        Log.e(TAG, logPrefix + "connect_try -> device in menu mode");
                        break;
                    case -13:
                        connectRetryCount = 0;
                        retry = true;
                        break;
                    case -4:
                    case -3:
                        connectRetryCount = 0;
                        retry = true;
                        break;
                    // Unlisted codes always retry and leave both counters unchanged.
                    default:
                        retry = true;
                        break;
                }

                // A retry first marks the session as not connected, which also makes onKeyDown
                // ignore Back until a connect succeeds.
                if (retry == true) {
                    isconnect.set(false);
                    isconnect2.set(false);
                    Message msg = new Message();
                    msg.what = 1;
                    retryConnectHandler.sendMessage(msg);
                }
            }
        });
    }
    /**
     * Starts a camera download into tmp_video. Event files get an event_ prefix. The size comes
     * from the entry's size field, so that field must parse as a long. When the remote path
     * contains "event", the file name is appended to form the full remote path. The first
     * refreshFileStatus call passes a null status, so it only draws the initial progress. Later
     * progress arrives through onFileTransfer for now_file_data, not for this argument.
     */
    public void download_tmp_video(file_data info) {
        tsLong = System.currentTimeMillis();
        File destinationFile= null;
        String page_name = info.file_value.get("path");
        String tmp_page = info.file_value.get("path");
        long count = Long.parseLong(info.file_value.get("size"));
        System.out.println("111111111111  event  "+page_name.indexOf("event"));
        if(page_name.indexOf("event") >-1){
            page_name = page_name +info.name;

        }
        if(info.isevent) {
            destinationFile = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/tmp_video/"+"event_"+ info.name);
        }else{
            destinationFile = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/tmp_video/"+ info.name);
        }

        videoFile = destinationFile;
        ((ExampleApplication)getApplication()).mCamera.downloadFile(null, destinationFile, page_name, false, 1, false);
        downloadFinished.set(false);
        long current = destinationFile.exists()? destinationFile.length(): 0;
        refreshFileStatus(info,current, count,null);
    }
    /**
     * Same flow as download_tmp_video, but the target is download_video. It also sets videoName
     * for the play buttons and downloadUrl, which close_bn hands to stopDownloadFile. An existing
     * file of that name is deleted first, so the progress reading starts from zero.
     */
    public void download_video(file_data info) {
        tsLong = System.currentTimeMillis();
        File destinationFile= null;
        String page_name = info.file_value.get("path");
        String tmp_page = info.file_value.get("path");
        long count = Long.parseLong(info.file_value.get("size"));
        System.out.println("111111111111  event  "+page_name.indexOf("event"));
        if(page_name.indexOf("event") >-1){
            page_name = page_name +info.name;

        }
        if(info.isevent) {
            destinationFile = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/download_video/" + "event_"+info.name);
            videoName = "event_" + info.name;
        }else{
            destinationFile = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/download_video/" + info.name);
                videoName = info.name;
        }

        videoFile = destinationFile;
        downloadUrl = page_name;
        if (destinationFile.exists()) {
            destinationFile.delete();
        }
        ((ExampleApplication)getApplication()).mCamera.downloadFile(null, destinationFile, page_name, false, 1, false);
        downloadFinished.set(false);
        // Before the transfer writes anything the file is absent, so current is 0 and the bar
        // starts at 0%.
        long current = destinationFile.exists()? destinationFile.length(): 0;
        refreshFileStatus(info,current, count,null);
        }

    /**
     * Runs a thumbnail pass over test on a new worker thread, showing the loading animation
     * meanwhile. Each entry without a stored file goes to extractFFmpegFrame, or to
     * loadRemoteImage for jpg paths. At the end, on the UI thread, bitmaps are copied back into
     * videoResponse by matching real_name. finish_falg is 1 while the pass runs, so
     * DisconnectReceiver defers finishing to this loop by setting it to 2.
     */
    public void getAarraybitmap (final VideoAdapter video_adapter, final ArrayList<file_data> videoResponse,final ArrayList<file_data> test) {
        ArrayList<file_data> test2 = test;
        video_adapter.notifyDataSetChanged();
        loading.setVisibility(View.VISIBLE);
        loadingAnimation.start();
        loag_falg = true;
        runOnWorkThread(new Runnable() {
            public void run() {
                // i tracks each entry's position in test2 because both helpers look the entry up
                // by index; it must advance on every path, including the skip.
                int i = 0;
                for (file_data file : test2) {
                    if(map_falg.get() ==1 ){
                        break;
                    }
                    if(finish_falg.get() == 0){
                        finish_falg.set(1);
                    }
                    // Returning here skips the reset of finish_falg and the UI cleanup below.
                    if (play_keep.get()) {
                        return;
                    }
                    // An existing thumbnail file means this entry was already handled, so it is
                    // skipped without any network work.
                    if (file.m_bitmap_file != null && file.m_bitmap_file.exists()) {
                        i++;
                        continue;
                    }
                    try {
                        if (file.page_anme.indexOf(".jpg") == -1) {
                            extractFFmpegFrame(AlbumActivity.this, video_adapter, test2, i, "http://" + MainActivity2.IP_ADDRESS + file.page_anme);
                        } else {
                            loadRemoteImage(AlbumActivity.this, video_adapter, test2, i, "http://" + MainActivity2.IP_ADDRESS + file.page_anme);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    i++;
                    // Set to 2 by DisconnectReceiver when a screen-off or system-dialog broadcast
                    // arrived during the pass; the activity is finished from here instead.
                    if(finish_falg.get() == 2){
                        finish();
                    }
                }
                if(finish_falg.get() == 2){
                    finish();
                }
                // Back to idle, so a later DisconnectReceiver finishes the activity directly.
                finish_falg.set(0);
                runOnUiThread(new Runnable() {
                    public void run() {
                        video_adapter.notifyDataSetChanged();
                        loadingAnimation.stop();
                        loading.setVisibility(View.GONE);
                        loag_falg = false;
                        for (file_data file_main : videoResponse) {
                            for (file_data file_other : test2) {

                                // Every pair of entries is compared, so with 20 entries on each
                                // side this runs 400 comparisons; entries with equal real_name
                                // share the bitmap.
                                if (file_main.real_name.equals(file_other.real_name)) {
                                    file_main.m_bitmap = file_other.m_bitmap;
                                }
                            }
                        }
                        video_adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Polls every 500 ms after checkWifiState turned Wi-Fi on, and calls connectToDashCam once the
     * radio reports enabled.
     */
    public Runnable wifiCheckRunnable = new Runnable() {
        public void run() {
            wifiManager.isWifiEnabled();

            if (wifiManager.isWifiEnabled()) {
                connectToDashCam(AlbumActivity.this);
            } else {
                handler.postDelayed(wifiCheckRunnable, 500);
            }
        }
    };

    /**
     * Receives camera events. It is registered in onCreate and again on each resume, and cleared
     * in DisconnectReceiver. Disconnects and card notifications update the flags on
     * MainActivity2's instance. Code 37 makes a blocking sessionHolder call on a new thread. File
     * transfer progress feeds refreshFileStatus.
     */
    public OnRemoteCameraListener remoteCameraListener = new OnRemoteCameraListener() {
        public void onDisconnected() {
            MainActivity2.this_obj_value.isconnect.set(false);
        }
        public void onNotification(int code, HashMap<String, Object> mStatus) {
            switch (code)
            {
                case 9:
                    MainActivity2.this_obj_value.card_status.set(false);
                    break;
                case 37:
                    new Thread(new Runnable() {
                        public void run() {
                            ((ExampleApplication)getApplication()).mCamera.sessionHolder();
                        }
                    }).start();
                    break;
                case 53:
                    MainActivity2.this_obj_value.card_status.set(true);
                    break;
                case 54:
                    MainActivity2.this_obj_value.card_status.set(false);
                    break;
            }
        }
        public void onThumbTransfer(Object id, File destFile, String path, long cur, long total, HashMap<String, Object> thumbnailData, boolean isThumbReceived, FNDataTransferStatus status) {
        }
        // Progress is applied to now_file_data rather than to mFile, so the DOWNLOADED branch of
        // refreshFileStatus acts only when that field is set.
        public void onFileTransfer(Object id, File destFile, String path, long current, long total, HashMap<String, Object> mFile, FNDataTransferStatus status) {
            System.out.println(mFile);
            System.out.println("ggggggggggggggg   "+status);
                refreshFileStatus(now_file_data,current, total,status);

        }
        public void onCameraUnstableAndReconnectSuccess() {
        }
    };


    /**
     * Updates the download panel from a byte count and status. A null status, as in the first call
     * from the download methods, only moves the bar. DOWNLOADED for a video either opens
     * PlayerActivity2 right away when now_file_falg is 1, or shows the play buttons. DOWNLOADING
     * marks the transfer incomplete. Any other non-null status shows the failure text and deletes
     * the partial file.
     */
    public void refreshFileStatus(file_data info, long current, long total,FNDataTransferStatus status) {
        // Computed before the zero check below, but the value is only used after that check has
        // returned on total 0. For example, 2,500,000 of 10,000,000 bytes gives 25.0.
        double progressPercentage = (double) current / total * 100;
        System.out.println("11111111111"+total);
        System.out.println("11111111111"+total);
        if (total == 0) return;
        Double mFormattedPercentage = Double.parseDouble(percentFormat.format(progressPercentage));
        seekbar_progress.setProgress((int) progressPercentage);
        // The double-to-int cast truncates, so 37.46 shows as "37" followed by the percent string.
        dowload_sec.setText((int)(double)mFormattedPercentage + getString(R.string.albumactivity_percent));
        if (status == FNDataTransferStatus.DOWNLOADED) {
            if(info!= null) {
                if (info.isvideo ) {
                    if (now_file_falg == 1) {
                        downloadFinished.set(true);
                        downloadlayout.setVisibility(View.GONE);
                        close_bn.setVisibility(View.GONE);
                        seekbar_progress.setProgress(0);
                        dowload_sec.setText("0" + getString(R.string.albumactivity_percent));
                        downloadStatus.setText(getString(R.string.albumactivity_downloading));
                            // Refreshes nowssid from the current camera network before leaving, so
                            // later reconnects target the same SSID.
                            if (m_AlbumActivity.getCurrentWifiSSID().contains(MainActivity2.dashCamWifiSSID)) {

                                m_AlbumActivity.nowssid = m_AlbumActivity.getCurrentWifiSSID();
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("play_url",tmp_file_page_name);
                        bundle.putString("play_name",tmpfile_name);
                        Intent intent = new Intent(m_AlbumActivity, PlayerActivity2.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtras(bundle);
                        m_AlbumActivity.startActivity(intent);
                        // Marks the file complete so onPause and DisconnectReceiver keep it rather
                        // than deleting it.
                        downloadDone = true;
                    } else {
                        playIconView.setVisibility(View.VISIBLE);
                        playMapView.setVisibility(View.VISIBLE);
                        downloadStatus.setText(getString(R.string.albumactivity_download_complete));
                        downloadDone = true;
                    }
                }
            }

        } else if (status == FNDataTransferStatus.DOWNLOADING) {
            downloadStatus.setText(getString(R.string.albumactivity_downloading));
            downloadDone = false;
        } else if (status != null) {
            downloadStatus.setText(getString(R.string.albumactivity_download_fail));

            // A failed transfer leaves a partial file, removed here; videoFile is the target set
            // by the latest download call.
            videoFile.delete();
        }
        else{
            System.out.println("11111111 status"+status);
        }
    }


    /**
     * Starts a new unpooled thread for every call, so separate calls run in parallel.
     */
    public final void runOnWorkThread(Runnable r) {
        new Thread(r).start();
    }


    /**
     * Toast自定義，設置1.5秒不觸發
     */
    public void showToast(final String msg) {
        // Reuses the record-status layout rather than an Android Toast. The Timer is a daemon, so
        // it does not keep the process alive, and the scheduled task hides the layout and returns
        // the permit.
        if (toastSemaphore.tryAcquire() == true) {
            Timer timer = new Timer(true);
            recordStatusLayout.setVisibility(View.VISIBLE);
            recordStatusText.setText(msg);
            recordStatusTask = new Recrod_status_Task();
            timer.schedule(recordStatusTask, 1500);
        }
    }

    /**
     * When the system font scale is anything but 1, the whole configuration is reset to defaults
     * and applied. Layouts then keep their designed text size whatever the user's font setting.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Never returns null: a null list or a SecurityException becomes an empty list, with the
     * exception logged to Crashlytics. Callers can iterate without checks.
     */
    public final List<WifiConfiguration> getConfiguredNetworks() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        try {
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            return configuredNetworks == null ? Collections.<WifiConfiguration>emptyList() : configuredNetworks;
        } catch (SecurityException e) {
            Crashlytics.log(Log.DEBUG, TAG, "SecurityException: " + e.toString());
            return Collections.emptyList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the views, the four lists and their adapters, and the listeners. It loads the
        // SSID-to-password map and picks the starting state from MainActivity2's connection and
        // card flags. Setup ends with the connection spinner on, which connect_try hides after a
        // successful connect.
        super.onCreate(savedInstanceState);
        // 顯示時螢幕保持喚醒
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must be set before the retrycmd registration and the adapters below, which all receive
        // this static reference.
        m_AlbumActivity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //設置要顯示的activity內容
        setContentView(R.layout.albumactivity);
        MENU_FLAG = 0;
        ((ExampleApplication)getApplication()).m_retrycmd.addactivity(m_AlbumActivity);
        //初始化layout物件
        albumlayout = findViewById(R.id.albumlayout);
        closeImage = findViewById(R.id.close);
        mobileLayout = findViewById(R.id.mobile_layout);
        mobileTitle = findViewById(R.id.mobile_title);
        sdcarLayout = findViewById(R.id.sdcar_layout);
        sdcarTitle = findViewById(R.id.sdcar_title);
        mob_clear = findViewById(R.id.mob_clear);
        downloadlayout = findViewById(R.id.downloadlayout);
        downloadStatus = findViewById(R.id.dowload_status);
        closeLayout2 = findViewById(R.id.close_layout2);
        seekbar_progress = findViewById(R.id.seekbar_progress);
        close_bn = findViewById(R.id.close_bn);
        dowload_sec = findViewById(R.id.dowload_sec);
        albumlayout2 = findViewById(R.id.albumlayout2);
        closeImage2 = findViewById(R.id.close2);
        title_value = findViewById(R.id.title_value);
        playIconView = findViewById(R.id.play_icon);
        //播放是否需要map
        playMapView = findViewById(R.id.play_map);
        playIconView.setOnClickListener(clickListener);
        playMapView.setOnClickListener(clickListener);
        recordStatusLayout = findViewById(R.id.dialg_record_status);
        recordStatusText = findViewById(R.id.dialg_record_status_txt);
        layoutClose = findViewById(R.id.layout_close);
        layoutClose2 = findViewById(R.id.layout_close2);
        loadinglayout = findViewById(R.id.loadinglayout);
        layoutClose2.setOnClickListener(clickListener);
        layoutClose.setOnClickListener(clickListener);
        downloadlayout.setOnClickListener(clickListener);
        albumlayout.setOnClickListener(clickListener);
        closeImage.setOnClickListener(clickListener);
        mobileLayout.setOnClickListener(clickListener);
        mobileTitle.setOnClickListener(clickListener);
        sdcarLayout.setOnClickListener(clickListener);
        sdcarTitle.setOnClickListener(clickListener);
        loadinglayout.setOnClickListener(clickListener);
        albumlayout2.setOnClickListener(clickListener);
        close_bn.setOnClickListener(clickListener);
        closeImage2.setOnClickListener(clickListener);
        closeLayout2.setOnClickListener(clickListener);
        // Created here but only registered by connectToDashCam when a scan is needed.
        wifiScanReceiver  = new WifiScanReceiver();
        handler = new Handler();
        mItemcarface_obj = new ArrayList<Itemcarface>();
        loading = findViewById(R.id.loading);
        loading2 = findViewById(R.id.loading2);
        loading3 = findViewById(R.id.loading3);
        loading.setBackgroundResource(R.drawable.animation);
        loading2.setBackgroundResource(R.drawable.animation);
        loading3.setBackgroundResource(R.drawable.animation);
        searching = findViewById(R.id.searching);
        loadingAnimation = (AnimationDrawable) loading.getBackground();
        loadingAnimation3 = (AnimationDrawable) loading3.getBackground();
        loadingAnimation2 = (AnimationDrawable) loading2.getBackground();
        // Starts each creation from the default passphrase; per-SSID passwords from ssid_map
        // override it just before connecting.
        wifiPassword = "12345678";
        SharedPreferences sp = getSharedPreferences("ssid_info", MODE_PRIVATE);
        // Reads a JSON object stored under SSID that maps network names to passwords; an empty or
        // invalid value throws JSONException, which is swallowed, and ssid_map stays empty.
        String ssid_info = sp.getString("SSID","");
        try {
            JSONObject jsonObject = new JSONObject(ssid_info);
            Iterator iterator = jsonObject.keys();
            while(iterator.hasNext()){
                String key = (String) iterator.next();
                String value = jsonObject.getString(key);
                ssid_map.put(key,value);
            }
        } catch (JSONException e) {
            e.toString();
        }
        //設定檔案管理器物件
        m_filemanage = new filemanage(m_AlbumActivity);
        recyclerView = findViewById(R.id.viewPager);
        videoPager =findViewById(R.id.videoPager);
        discontText = findViewById(R.id.discont_text);
        sdcarText = findViewById(R.id.sdcar_text);
        //判斷是否已連接上Type S
        if(MainActivity2.this_obj_value==null){
            // Without MainActivity2's instance the flags below cannot be read, so the activity
            // closes and skips the rest of setup.
            finish();
            return;
        }
        MainActivity2.this_obj_value.isconnect.get();
        // Three starting states: not connected shows the disconnect text; connected with a card
        // starts the file-list fetch with its searching indicator; connected without a card shows
        // the no-card text.
        if (!MainActivity2.this_obj_value.isconnect.get()) {
            waitingForConnect = true;
            discontText.setVisibility(View.VISIBLE);
        } else {
            if (MainActivity2.this_obj_value.card_status.get()) {
                ((ExampleApplication)getApplication()).m_retrycmd.touch_trigger(retrycmd.file_list_falg);

                recyclerView.setVisibility(View.VISIBLE);
                loading3.setVisibility(View.VISIBLE);
                loadingAnimation3.start();
                searching.setVisibility(View.VISIBLE);
                serch_close =true;
            } else {
                waitingForCard = true;
                sdcarText.setVisibility(View.VISIBLE);

            }

        }

        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        // Every branch returns 2 and the grid has 2 spans, so each item takes a full row and the
        // grid shows a single column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int position) {
                if(mAdapter.getItemViewType(position) == 0)
                    return 2;
                if ( 1 == mAdapter.getItemViewType(position))
                    return 2;

                return 2;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // set up the RecyclerView

        mAdapter = new MyAdapter3(mItemcarface_obj,m_AlbumActivity,m_AlbumActivity);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                             @Override
                                             public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                 super.onScrollStateChanged(recyclerView, newState);

                                             }

                                             @Override
                                             public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                 super.onScrolled(recyclerView, dx, dy);
                                                 if (!recyclerView.canScrollVertically(-1)) {//滑動最頂端
                                                 } else if (!recyclerView.canScrollVertically(1)) {//滑動最底端
                                                 }


                                             }
                                         }

        );

        recyclerView2 = findViewById(R.id.clockPager);
        recyclerView2.setVisibility(View.GONE);
        recyclerView2.setHasFixedSize(true);
        GridLayoutManager layoutManager2 = new GridLayoutManager(this,2);
        layoutManager2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int position) {
                if(clock_Adapter.getItemViewType(position) == 0)
                    return 2;
                if ( 1 == clock_Adapter.getItemViewType(position))
                    return 2;

                return 2;
            }
        });
        // Two vertical dividers are added: the default one and one using the custom drawable.
        recyclerView2.addItemDecoration(new DividerItemDecoration(m_AlbumActivity,DividerItemDecoration.VERTICAL));

        recyclerView2.setLayoutManager(layoutManager2);
        DividerItemDecoration divider = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        recyclerView2.addItemDecoration(divider);

        clock_Adapter = new MyAdapter(m_AlbumActivity,m_AlbumActivity,m_file_click);
        recyclerView2.setAdapter(clock_Adapter);
        recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                              @Override
                                              public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                  super.onScrollStateChanged(recyclerView, newState);

                                              }

                                              @Override
                                              public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                  super.onScrolled(recyclerView, dx, dy);
                                                  if (!recyclerView.canScrollVertically(-1)) {//滑動最頂端
                                                  } else if (!recyclerView.canScrollVertically(1)) {//滑動最底端
                                                  }


                                              }
                                          }

        );
        videoPager.setVisibility(View.GONE);
        videoPager.setHasFixedSize(true);
        GridLayoutManager layoutManager5 = new GridLayoutManager(this,2);
        layoutManager5.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int position) {
                // Every branch returns 2, so this list's layout never depends on the view types
                // that clock_Adapter reports.
                if(clock_Adapter.getItemViewType(position) == 0)
                    return 2;
                if ( 1 == clock_Adapter.getItemViewType(position))
                    return 2;
                return 2;
            }
        });
        videoPager.addItemDecoration(new DividerItemDecoration(m_AlbumActivity,DividerItemDecoration.VERTICAL));
        videoPager.setLayoutManager(layoutManager5);
        DividerItemDecoration divider5 = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        divider5.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        videoPager.addItemDecoration(divider5);

        videoAdapter = new VideoAdapter(m_AlbumActivity,m_AlbumActivity,m_file_data);
        videoPager.setAdapter(videoAdapter);
        videoPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                           @Override
                                           public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                               super.onScrollStateChanged(recyclerView, newState);

                                           }

                                           @Override
                                           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                               super.onScrolled(recyclerView, dx, dy);
                                               if (!recyclerView.canScrollVertically(-1)) {//滑動最頂端
                                               } else if (!recyclerView.canScrollVertically(1)) {//滑動最底端
                                               }


                                           }
                                       }

        );



        videoPager2 = findViewById(R.id.videoPager2);
        videoPager2.setVisibility(View.GONE);
        videoPager2.setHasFixedSize(true);
        GridLayoutManager layoutManager6 = new GridLayoutManager(this,2);
        layoutManager6.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int position) {
                if(clock_Adapter.getItemViewType(position) == 0)
                    return 2;
                if ( 1 == clock_Adapter.getItemViewType(position))
                    return 2;
                return 2;
            }
        });
        videoPager2.addItemDecoration(new DividerItemDecoration(m_AlbumActivity,DividerItemDecoration.VERTICAL));
        videoPager2.setLayoutManager(layoutManager6);
        DividerItemDecoration divider6 = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        divider6.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        videoPager2.addItemDecoration(divider6);
        videoAdapter2 = new VideoAdapter2(m_AlbumActivity,m_AlbumActivity,m_file_local);
        videoPager2.setAdapter(videoAdapter2);
        videoPager2.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                super.onScrollStateChanged(recyclerView, newState);

                                            }

                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                super.onScrolled(recyclerView, dx, dy);
                                                if (!recyclerView.canScrollVertically(-1)) {//滑動最頂端
                                                } else if (!recyclerView.canScrollVertically(1)) {//滑動最底端
                                                }


                                            }
                                        }

        );
        ((ExampleApplication)getApplication()).mCamera.setRemoteCameraListener(remoteCameraListener);
        if (MainActivity2.isRecording.get() == true) {
            showToast(getString(R.string.albumactivity_stop_recording));
        }
        // Listens for screen-off and system-dialog close; DisconnectReceiver unregisters itself
        // the first time it fires.
        disconnectReceiver = new DisconnectReceiver();
        IntentFilter iff = new IntentFilter();
        iff.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        iff.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(disconnectReceiver, iff);
        recyclerView.setFocusable(false);
        recyclerView2.setFocusable(false);
        videoPager.setFocusable(false);
        loading2.setVisibility(View.VISIBLE);
        loadingAnimation2.start();
    }

    /**
     * Dispatches taps by view id. Each play button opens a player on the downloaded file and
     * resets the download panel. The close buttons run AlbumCloseTask on a worker and finish.
     * close2 and close_layout2 rebuild the card list when leaving the video list. The mobile and
     * SD controls switch tabs, loading the phone files or re-checking the camera. close_bn ends or
     * cancels the download panel, and because its check is a separate if, it runs after the other
     * branches.
     */
    public View.OnClickListener  clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.play_icon) {

                final Bundle bundle = new Bundle();
                // videoFile and videoName were set by the last download call; this opens the
                // player without the map.
                bundle.putString("play_url",videoFile.toString());
                bundle.putString("play_name",videoName);
                final Intent intent = new Intent(m_AlbumActivity, Player_nomap_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtras(bundle);
                m_AlbumActivity.startActivity(intent);
                downloadFinished.set(true);
                downloadlayout.setVisibility(View.GONE);
                close_bn.setVisibility(View.GONE);
                seekbar_progress.setProgress(0);
                dowload_sec.setText("0" + getString(R.string.albumactivity_percent));
                downloadStatus.setText(getString(R.string.albumactivity_downloading));
                playMapView.setVisibility(View.GONE);
                playIconView.setVisibility(View.GONE);
                downloadDone = true;
            }else if (v.getId() == R.id.play_map ) {

                if (m_AlbumActivity.getCurrentWifiSSID().contains(MainActivity2.dashCamWifiSSID)) {

                    m_AlbumActivity.nowssid = m_AlbumActivity.getCurrentWifiSSID();


                }
                final Bundle bundle = new Bundle();
                bundle.putString("play_url", videoFile.toString());
                bundle.putString("play_name", videoName);
                final Intent intent = new Intent(m_AlbumActivity, PlayerActivity2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtras(bundle);
                m_AlbumActivity.startActivity(intent);
                downloadFinished.set(true);
                downloadlayout.setVisibility(View.GONE);
                close_bn.setVisibility(View.GONE);
                seekbar_progress.setProgress(0);
                dowload_sec.setText("0" + getString(R.string.albumactivity_percent));
                downloadStatus.setText(getString(R.string.albumactivity_downloading));
                downloadDone = true;
                playMapView.setVisibility(View.GONE);
                playIconView.setVisibility(View.GONE);
            }else if (v.getId() == R.id.downloadlayout) {

            } else if (v.getId() == R.id.albumlayout) {
            } else if (v.getId() == R.id.albumlayout2) {
            } else if (v.getId() == R.id.layout_close) {
                runOnWorkThread(new AlbumCloseTask(AlbumActivity.this));
                finish();
            } else if (v.getId() == R.id.close) {
                runOnWorkThread(new AlbumCloseTask(AlbumActivity.this));
                finish();
            } else if (v.getId() == R.id.close2 || v.getId() == R.id.close_layout2) {
                // Leaving the video list: play_keep stops the thumbnail loader. MENU_FLAG passes
                // through 1 to 0 within this block, and the card list is rebuilt before it is
                // shown again.
                if (MENU_FLAG == 2) {
                    MENU_FLAG = 1;
                    videoPager.setVisibility(View.GONE);
                    recyclerView2.setVisibility(View.VISIBLE);
                    title_value.setText(now_pagename);
                    videoPager.smoothScrollToPosition(0);
                    recyclerView2.smoothScrollToPosition(0);
                    play_keep.set(true);
                    loading.setVisibility(View.GONE);
                    loadingAnimation2.stop();

                    MENU_FLAG = 0;
                    recyclerView2.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView2.smoothScrollToPosition(0);
                    recyclerView.smoothScrollToPosition(0);
                    albumlayout.setVisibility(View.VISIBLE);
                    albumlayout2.setVisibility(View.GONE);

                    // Indices are collected first and removed from the highest down, so earlier
                    // positions stay valid. With deletions at 1 and 3 in five items, removing 3
                    // first leaves item 1 where it was.
                    for (int i =0;i<mItemcarface_obj.size();i++){
                        if (mItemcarface_obj.get(i) instanceof file) {
                            ArrayList <Integer> file_del = new ArrayList<Integer>();
                            int m_size = ((file) mItemcarface_obj.get(i)).m_file_data.size();
                            for (int t =0;t<m_size;t++) {
                                if (((file)mItemcarface_obj.get(i)).m_file_data.get(t).isdelete) {

                                    file_del.add(t);
                                }
                            }
                            for (int t =file_del.size()-1;t>=0;t--) {
                                ((file)mItemcarface_obj.get(i)).m_file_data.remove(file_del.get(t).intValue());

                            }
                        }
                    }
                    // A file group with no entries and no message flag is dropped, so empty
                    // sections vanish from the list.
                    for (int i =0;i<mItemcarface_obj.size();i++){
                        //如果item全空則移除
                        if(mItemcarface_obj.get(i) instanceof file && ((file)mItemcarface_obj.get(i)).m_file_data.size()== 0 && !((file)mItemcarface_obj.get(i)).ismessage) {
                            mItemcarface_obj.remove(i);
                        }
                    }
                    // m_falg counts the even headers seen so far. A header with no file group
                    // after it gets a placeholder group: "no videos" for the first header and "no
                    // photos" for later ones. For [even, even, file], a "no videos" group is
                    // inserted at index 1.
                    int m_falg =0;
                    for (int i = 0 ;i<mItemcarface_obj.size();i++){
                        if (mItemcarface_obj.get(i) instanceof even){
                            m_falg++;
                            if(mItemcarface_obj.size() >i+1){
                                if(!(mItemcarface_obj.get(i+1) instanceof file)){
                                    if(m_falg <2){
                                        mItemcarface_obj.add(i+1, new file(getString(R.string.no_videos), (even) mItemcarface_obj.get(i)));

                                    }else{
                                        mItemcarface_obj.add(i+1,new file(getString(R.string.no_photos), (even) mItemcarface_obj.get(i)));

                                    }

                                }
                            }else{
                                if(m_falg <2){
                                    mItemcarface_obj.add(i+1, new file(getString(R.string.no_videos), (even) mItemcarface_obj.get(i)));

                                }else{
                                    mItemcarface_obj.add( new file(getString(R.string.no_photos), (even) mItemcarface_obj.get(i)));

                                }                            }


                        }

                    }
                    System.out.println(mItemcarface_obj);
                    mAdapter.notifyDataSetChanged();
                } else if (MENU_FLAG == 0) {
                    finish();
                }
            }if (v.getId() == R.id.mobile_layout) {
                discontText.setVisibility(View.GONE);
                mobileLayout.setBackground(getResources().getDrawable(R.color.mainblue));
                sdcarLayout.setBackground(getResources().getDrawable(R.color.lingray_ios));
                if(MENU_FLAG ==5){
                    return;
                }
                searching.setVisibility(View.GONE);
                loading3.setVisibility(View.GONE);
                MENU_FLAG = 5;
                recyclerView2.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(0);
                videoPager2.smoothScrollToPosition(0);
                sdcarText.setVisibility(View.GONE);
                runOnWorkThread(new Runnable() {
                    public void run() {
                        File videoFile = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/download_video/");
                        if (!videoFile.exists()) {
                            videoFile.mkdir();
                        } else {
                            String fileList[] = videoFile.list();
                            if(fileList!=null &&  fileList.length >0) {
                                orderByDate(GlobalVars.default_storage_root_path + "/Type_S_Drive/download_video/", fileList);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if(fileList.length > 0){
                                            videoPager2.setVisibility(View.VISIBLE);
                                            mob_clear.setVisibility(View.GONE);
                                        }

                                    }
                                });

                                // Sets the flag but, unlike the mobile_title branch, does not skip
                                // the reload.
                                if(!isload_falg) {
                                    isload_falg =true;
                                }
                                    Date parsed = null;
                                    videoAdapter2.m_file_local.clear();
                                    for (String tmp : fileList) {
                                        // Anything not containing .mp4 is added as a non-video
                                        // entry (the false argument), which extractVideoFrames
                                        // skips.
                                        if(tmp.indexOf(".mp4") == -1){
                                            // The date is parsed from the name after dropping
                                            // event_ and the extension, e.g.
                                            // event_20200101_093015.jpg gives 20200101_093015. On
                                            // a parse failure, parsed keeps the previous file's
                                            // value (null for the first).
                                            String filename = tmp.replace("event_","").replace(".jpg","");
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss");
                                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");


                                            try {
                                                parsed = sdf.parse(filename);
                                            } catch (ParseException e) {
                                            }
                                            videoAdapter2.m_file_local.add(new file_local( tmp,videoFile.getPath() + "/" + tmp, new File(videoFile.getPath() + "/" + tmp),false,parsed));

                                        }else{
                                            String filename = tmp.replace("event_","").replace(".mp4","");
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss");
                                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");


                                            try {
                                                parsed = sdf.parse(filename);
                                            } catch (ParseException e) {
                                            }
                                            videoAdapter2.m_file_local.add(new file_local( tmp,videoFile.getPath() + "/" + tmp, new File(videoFile.getPath() + "/" + tmp),parsed));

                                        }
                                    }
                                    FileTimeComparator comparator = new FileTimeComparator();
                                    Collections.sort( videoAdapter2.m_file_local, comparator);
                                    m_filemanage.loadfile2( videoAdapter2.m_file_local);
                                    try {
                                        extractVideoFrames( AlbumActivity.this, videoAdapter2,videoAdapter2.m_file_local);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    // Loading and extraction run a second time; extractVideoFrames
                                    // only touches entries whose m_bitmap is still null.
                                    m_filemanage.loadfile2( videoAdapter2.m_file_local);
                                    try {
                                        extractVideoFrames( AlbumActivity.this, videoAdapter2,videoAdapter2.m_file_local);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        videoAdapter2.enabled_false.set(true);
                                        videoAdapter2.notifyDataSetChanged();

                                    }
                                });


                            }
                            else{
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        mob_clear.setVisibility(View.VISIBLE);
                                        videoPager2.setVisibility(View.GONE);

                                    }
                                });


                            }
                        }
                    }
                });
            }else if (v.getId() == R.id.mobile_title) {
                discontText.setVisibility(View.GONE);
                mobileLayout.setBackground(getResources().getDrawable(R.color.mainblue));
                sdcarLayout.setBackground(getResources().getDrawable(R.color.lingray_ios));
                if(MENU_FLAG ==5){
                    return;
                }
                searching.setVisibility(View.GONE);
                loading3.setVisibility(View.GONE);
                MENU_FLAG = 5;
                recyclerView2.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(0);
                videoPager2.smoothScrollToPosition(0);
                sdcarText.setVisibility(View.GONE);
                runOnWorkThread(new Runnable() {
                    public void run() {
                        File videoFile = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/download_video/");
                        if (!videoFile.exists()) {
                            videoFile.mkdir();
                        } else {

                            String fileList[] = videoFile.list();
                            if(fileList!=null &&  fileList.length >0) {
                                orderByDate(GlobalVars.default_storage_root_path + "/Type_S_Drive/download_video/", fileList);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if(fileList.length > 0){
                                            videoPager2.setVisibility(View.VISIBLE);
                                            mob_clear.setVisibility(View.GONE);
                                        }

                                    }
                                });

                                if(!isload_falg) {
                                    isload_falg =true;
                                    Date parsed = null;
                                    videoAdapter2.m_file_local.clear();
                                    for (String tmp : fileList) {
                                        if(tmp.indexOf(".mp4") == -1){
                                            String filename = tmp.replace("event_","").replace(".jpg","");
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss");
                                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");


                                            try {
                                                parsed = sdf.parse(filename);
                                            } catch (ParseException e) {
                                            }
                                            videoAdapter2.m_file_local.add(new file_local( tmp,videoFile.getPath() + "/" + tmp, new File(videoFile.getPath() + "/" + tmp),false,parsed));

                                        }else{
                                            String filename = tmp.replace("event_","").replace(".mp4","");
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss");
                                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");


                                            try {
                                                parsed = sdf.parse(filename);
                                            } catch (ParseException e) {
                                            }
                                            videoAdapter2.m_file_local.add(new file_local( tmp,videoFile.getPath() + "/" + tmp, new File(videoFile.getPath() + "/" + tmp),parsed));

                                        }
                                    }
                                    FileTimeComparator comparator = new FileTimeComparator();
                                    Collections.sort( videoAdapter2.m_file_local, comparator);
                                    m_filemanage.loadfile2( videoAdapter2.m_file_local);
                                    try {
                                        extractVideoFrames( AlbumActivity.this, videoAdapter2,videoAdapter2.m_file_local);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            videoAdapter2.enabled_false.set(true);
                                            videoAdapter2.notifyDataSetChanged();
                                        }
                                    });
                                }

                            }
                            else{
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        mob_clear.setVisibility(View.VISIBLE);
                                        videoPager2.setVisibility(View.GONE);

                                    }
                                });


                            }
                        }
                    }
                });
            }else if (v.getId() == R.id.sdcar_layout) {
                // disconnect_falg asks for a reconnect. When nowssid names a camera network, the
                // spinner is shown, isconnect2 is cleared so Back is ignored, and checkWifiState
                // starts the Wi-Fi sequence.
                if(m_AlbumActivity.disconnect_falg){
                    if (nowssid != null && nowssid.contains(dashCamWifiSSID)){
                    loadinglayout.setVisibility(View.VISIBLE);
                    loading2.setVisibility(View.VISIBLE);
                        isconnect2.set(false);
                    loadingAnimation2.start();
                    checkWifiState();
                    m_AlbumActivity.disconnect_falg = false;
                }}
                // Shows the searching indicator again if a card list fetch was started earlier.
                if(serch_close){
                    searching.setVisibility(View.VISIBLE);
                    loading3.setVisibility(View.VISIBLE);
                }
                if(MENU_FLAG ==0){
                    return;
                }
                MENU_FLAG = 0;
                videoPager2.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                mob_clear.setVisibility(View.GONE);
                sdcarLayout.setBackground(getResources().getDrawable(R.color.mainblue));
                mobileLayout.setBackground(getResources().getDrawable(R.color.lingray_ios));
                System.out.println("serch_close  "+serch_close);
                // Fires the file-list fetch only for a state that onCreate left waiting and that
                // has since been cleared, and only when a card is now present.
                if((waitingForConnect &&  MainActivity2.this_obj_value.isconnect.get())||( waitingForCard && MainActivity2.this_obj_value.card_status.get())) {
                    if (MainActivity2.this_obj_value.card_status.get()) {
                        waitingForConnect = false;
                        waitingForCard = false;
                        ((ExampleApplication)getApplication()).m_retrycmd.touch_trigger(retrycmd.file_list_falg);
                        loading3.setVisibility(View.VISIBLE);
                        loadingAnimation3.start();
                        searching.setVisibility(View.VISIBLE);
                        serch_close =true;
                        System.out.println("1111111  serch_close "+serch_close);
                        discontText.setVisibility(View.GONE);
                    } else if (MainActivity2.this_obj_value.card_status.get()) {
                        sdcarText.setVisibility(View.GONE);
                    } else {
                        sdcarText.setVisibility(View.VISIBLE);
                    }
                }else {
                    // Otherwise the text views are brought in line with the current connection and
                    // card flags.
                    if (MainActivity2.this_obj_value.isconnect.get()) {
                        discontText.setVisibility(View.GONE);
                        if (MainActivity2.this_obj_value.card_status.get()) {
                            sdcarText.setVisibility(View.GONE);

                        }else{
                            sdcarText.setVisibility(View.VISIBLE);
                        }
                    }else{
                        discontText.setVisibility(View.VISIBLE);
                    }
                }
            } else if (v.getId() == R.id.sdcar_title) {
                if(m_AlbumActivity.disconnect_falg){
                    if (nowssid != null && nowssid.contains(dashCamWifiSSID)){
                        loadinglayout.setVisibility(View.VISIBLE);
                        loading2.setVisibility(View.VISIBLE);
                        loadingAnimation2.start();
                        isconnect2.set(false);
                        checkWifiState();
                        m_AlbumActivity.disconnect_falg = false;
                    }}
                if(serch_close){
                    searching.setVisibility(View.VISIBLE);
                    loading3.setVisibility(View.VISIBLE);
                }
                if(MENU_FLAG ==0){
                    return;
                }
                MENU_FLAG = 0;
                mob_clear.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                videoPager2.setVisibility(View.GONE);
                sdcarLayout.setBackground(getResources().getDrawable(R.color.mainblue));
                mobileLayout.setBackground(getResources().getDrawable(R.color.lingray_ios));
                System.out.println("serch_close  "+serch_close);
                if((waitingForConnect &&  MainActivity2.this_obj_value.isconnect.get())||( waitingForCard && MainActivity2.this_obj_value.card_status.get())) {
                    if (MainActivity2.this_obj_value.card_status.get()) {
                        waitingForConnect = false;
                        waitingForCard = false;
                        ((ExampleApplication)getApplication()).m_retrycmd.touch_trigger(retrycmd.file_list_falg);
                        loading3.setVisibility(View.VISIBLE);
                        loadingAnimation3.start();
                        searching.setVisibility(View.VISIBLE);
                        serch_close =true;
                        System.out.println("1111111  serch_close "+serch_close);
                        discontText.setVisibility(View.GONE);
                    } else if (MainActivity2.this_obj_value.card_status.get()) {
                        sdcarText.setVisibility(View.GONE);
                    } else {
                        sdcarText.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (MainActivity2.this_obj_value.isconnect.get()) {
                        discontText.setVisibility(View.GONE);
                        if (MainActivity2.this_obj_value.card_status.get()) {
                            sdcarText.setVisibility(View.GONE);

                        }else{
                            sdcarText.setVisibility(View.VISIBLE);
                        }
                    }else{
                        discontText.setVisibility(View.VISIBLE);
                    }
                }
           }
            // Finished downloads just close the panel. An unfinished one is stopped on the camera
            // by downloadUrl and its partial file is deleted. Both paths hide the play buttons.
            if(v.getId() == R.id.close_bn) {
                if(downloadDone) {
                    downloadFinished.set(true);
                    downloadlayout.setVisibility(View.GONE);
                    close_bn.setVisibility(View.GONE);
                    seekbar_progress.setProgress(0);
                    dowload_sec.setText("0" + getString(R.string.albumactivity_percent));
                    downloadStatus.setText(getString(R.string.albumactivity_downloading));
                }else{
                    downloadFinished.set(true);
                    ((ExampleApplication)getApplication()).mCamera.stopDownloadFile(downloadUrl, true);
                    videoFile.delete();
                    downloadlayout.setVisibility(View.GONE);
                    close_bn.setVisibility(View.GONE);
                    seekbar_progress.setProgress(0);
                    dowload_sec.setText("0" + getString(R.string.albumactivity_percent));
                }
                playMapView.setVisibility(View.INVISIBLE);
                playIconView.setVisibility(View.INVISIBLE);
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下是否為Back鍵
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {

            if(isconnect2.get()) {
                if(downloadFinished.get()) {
                     if (MENU_FLAG == 2) {
                         MENU_FLAG = 1;
                         videoPager.setVisibility(View.GONE);
                         recyclerView2.setVisibility(View.VISIBLE);
                         title_value.setText(now_pagename);
                         videoPager.smoothScrollToPosition(0);
                         recyclerView2.smoothScrollToPosition(0);
                         play_keep.set(true);
                         loading.setVisibility(View.GONE);
                         loadingAnimation2.stop();
                         MENU_FLAG = 0;
                         recyclerView2.setVisibility(View.GONE);
                         recyclerView.setVisibility(View.VISIBLE);
                         recyclerView2.smoothScrollToPosition(0);
                         recyclerView.smoothScrollToPosition(0);
                         albumlayout.setVisibility(View.VISIBLE);
                         albumlayout2.setVisibility(View.GONE);
                         // Entries flagged for deletion are also removed from the activity's own
                         // m_file_data here, which the close2 branch does not do.
                         for(int i = 0;i<m_file_data.size();i++)
                         {
                             if(m_file_data.get(i).isdelete) {
                                 m_file_data.remove(i);
                             }
                         }
                         for (int i =0;i<mItemcarface_obj.size();i++){
                             if (mItemcarface_obj.get(i) instanceof file) {
                                 ArrayList <Integer> file_del = new ArrayList<Integer>();
                                 int m_size = ((file) mItemcarface_obj.get(i)).m_file_data.size();
                                 for (int t =0;t<m_size;t++) {
                                     if (((file)mItemcarface_obj.get(i)).m_file_data.get(t).isdelete) {

                                         file_del.add(t);
                                     }
                                 }
                                 for (int t =file_del.size()-1;t>=0;t--) {
                                     ((file)mItemcarface_obj.get(i)).m_file_data.remove(file_del.get(t).intValue());

                                 }
                             }
                         }
                         for (int i =0;i<mItemcarface_obj.size();i++){
                             //如果item全空則移除
                             if(mItemcarface_obj.get(i) instanceof file && ((file)mItemcarface_obj.get(i)).m_file_data.size()== 0 && !((file)mItemcarface_obj.get(i)).ismessage) {
                                 mItemcarface_obj.remove(i);
                             }
                         }

                         int m_falg =0;
                         for (int i = 0 ;i<mItemcarface_obj.size();i++){
                             if (mItemcarface_obj.get(i) instanceof even){
                                 m_falg++;
                                 if(mItemcarface_obj.size() >i+1){
                                     if(!(mItemcarface_obj.get(i+1) instanceof file)){
                                         if(m_falg <2){
                                             mItemcarface_obj.add(i+1, new file(getString(R.string.no_videos), (even) mItemcarface_obj.get(i)));

                                         }else{
                                             mItemcarface_obj.add(i+1,new file(getString(R.string.no_photos), (even) mItemcarface_obj.get(i)));

                                         }

                                     }
                                 }else{
                                     if(m_falg <2){
                                         mItemcarface_obj.add(i+1, new file(getString(R.string.no_videos), (even) mItemcarface_obj.get(i)));

                                     }else{
                                         mItemcarface_obj.add( new file(getString(R.string.no_photos), (even) mItemcarface_obj.get(i)));

                                     }                            }


                             }

                         }
                         System.out.println(mItemcarface_obj);
                        mAdapter.notifyDataSetChanged();
                        // The rebuild consumes the key without leaving the activity.
                        return false;

                    } else {
                        if(!m_AlbumActivity.disconnect_falg) {
                            runOnWorkThread(new AlbumCloseTask(this));
                        }
                    }
                }else{
                  return false;
                }
            }else{
                return false;
            }
        }
        // Reached for other keys, repeated Back presses, and Back outside the video list once
        // AlbumCloseTask has been started.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * A null token clears every runnable and message on handler, including wifiCheckRunnable,
     * delayed connectToDashCam calls and scan retries. retryConnectHandler is separate and
     * untouched.
     */
    public final void removeHandlerCallbacks() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * The value is whatever WifiInfo reports, with double quotes around UTF-8 names, which is why
     * callers strip quotes or use contains.
     */
    public String getCurrentWifiSSID() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wInfo = wifi.getConnectionInfo();
        String ssid = wInfo.getSSID();
        return ssid;
    }

    public String getCurrentWifiIP() {
        Context context = getApplicationContext();
        WifiManager wifi = (WifiManager) context.getSystemService(WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        return String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
    }

    /**
     * Returns a manager from the application context on each call, independent of the static
     * field.
     */
    public WifiManager getwifiManager() {
        Context context = getApplicationContext();
        WifiManager wifi = (WifiManager) context.getSystemService(WIFI_SERVICE);
        return wifi;
    }

    /**
     * Creates at most one timer. Its task first runs after 2 s, and although scheduled every 1 s,
     * each run cancels the timer, so it fires once. On the camera network with an address, it asks
     * retrycmd to reconnect; otherwise it goes back to checkWifiState. It runs on the Timer's own
     * thread.
     */
    public final void startWifiTimer() {
        if (connectionClosed.get()) {
            return;
        }
        if (wifiTimer == null) {
            wifiTimer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    String dashCamSsid = getCurrentWifiSSID();
                    String wifiIp = getCurrentWifiIP();
                    if (dashCamSsid.contains(dashCamWifiSSID) && !wifiIp.equals("0.0.0.0")) {
                        cancelWifiTimer(AlbumActivity.this);
                        ((ExampleApplication)getApplication()).m_retrycmd.touch_trigger(retrycmd.reconnect_flag);
                    } else {
                        checkWifiState();
                        cancelWifiTimer(AlbumActivity.this);
                    }
                }
            };
            wifiTimer.schedule(task, 2000, 1000);
        }
    }

    public final void unregisterWifiScanReceiver() {
        // unregisterReceiver throws when the receiver is not registered; catching it lets callers
        // invoke this as often as they like.
        try {
            if (wifiScanReceiver != null) {
                unregisterReceiver(wifiScanReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG, logPrefix + "unRegisterWifiScanReceiver -> wifiScanReceiver is already unregistered");
        }
    }
    /**
     * Turns message 1 from connect_try into a new attempt one second later on this handler's
     * looper. removeCallbacksAndMessages in DisconnectReceiver cancels a pending attempt.
     */
    public class MyHandler extends Handler {
        private MyHandler() {
        }
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1) {
                postDelayed(new Runnable() {
                    public void run() {
                        Log.e(TAG, logPrefix + "RetryConnectHandler -> delay 1.0s and try to connect again");
                        connect_try();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Holds the task that will hide the record-status layout; showToast replaces it each time it
     * takes the permit.
     */
    public Recrod_status_Task recordStatusTask;
    public class Recrod_status_Task extends TimerTask {
        public Recrod_status_Task() {
        }

        /**
         * Hides the layout on the UI thread, cancels itself and returns the permit so the next
         * showToast can display.
         */
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    recordStatusLayout.setVisibility(View.GONE);
                }
            });
            recordStatusTask.cancel();
            toastSemaphore.release();
        }
    }

    public class WifiScanReceiver extends BroadcastReceiver {
        /**
         * Counts the scan results whose SSID contains the camera prefix. With none, it starts
         * another scan after 500 ms and stays registered, so the next SCAN_RESULTS broadcast comes
         * back here. With matches, it stops the timer, handler work and itself. Several matches
         * connect to nowssid through connectMultiSSIDList unless the phone is already on a camera
         * network. One match connects directly by API level. The target is always nowssid, not the
         * scanned name.
         */
        public void onReceive(Context context, Intent intent) {

            if (connectionClosed.get()) {
                return;
            }
            intent.getAction();
            ArrayList<String> ssidList;
            scanResults = wifiManager.getScanResults();
            int size = 0;
            resultSize = scanResults.size();
            ssidList = new ArrayList<>();
            for (int i = 0; i < resultSize; i++) {
                if (scanResults.get(i).SSID.toString().contains(dashCamWifiSSID)) {
                    size++;
                    ssidList.add(scanResults.get(i).SSID.toString());
                }
            }
            if (size == 0) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        wifiManager.startScan();
                        Log.e(TAG, logPrefix + "WifiScanReceiver -> 2.ssid not found, try to rescan...");
                    }
                }, 500);
            } else {
                cancelWifiTimer(AlbumActivity.this);
                removeHandlerCallbacks();
                unregisterWifiScanReceiver();
                // When several camera networks are in range and the phone is already on one,
                // nothing further happens here.
                if (size > 1) {
                    if (!getCurrentWifiSSID().contains(dashCamWifiSSID)) {
                        System.out.println("dashCamWifiSSID   " + dashCamWifiSSID);
                        if (ssid_map.get(nowssid.replace("\"", "")) != null) {
                            wifiPassword = (String) ssid_map.get(nowssid.replace("\"", ""));
                        }
                        connectMultiSSIDList(nowssid);
                        return;
                    }
                } else if (size == 1) {
                    if (ssid_map.get(nowssid.replace("\"", "")) != null) {
                        wifiPassword = (String) ssid_map.get(nowssid.replace("\"", ""));
                    }
                    // From Android 10, the network request replaces the saved-configuration path
                    // used below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        connectWifiFunctionOnAndroid10(nowssid);
                    } else {
                        createWifiConfiguration(nowssid);
                        connectWifi(nowssid);
                        checkWifiState();
                    }
                    return;
                }

            }
        }
    }

    /**
     * Builds a WPA-PSK configuration allowing TKIP and CCMP, marked hidden, from the SSID and the
     * current wifiPassword, and adds it. A non-negative id is saved; the id is returned either
     * way.
     */
    public int createWifiConfiguration(String ssid) {
        WifiConfiguration newConf = new WifiConfiguration();
        newConf.allowedAuthAlgorithms.clear();
        newConf.allowedGroupCiphers.clear();
        newConf.allowedKeyManagement.clear();
        newConf.allowedPairwiseCiphers.clear();
        newConf.allowedProtocols.clear();
        // Quotes are stripped and added again, so "cam" and "\"cam\"" both become "\"cam\"", the
        // quoted form WifiConfiguration expects for names.
        newConf.SSID = "\"" + ssid.replace("\"", "") + "\"";
        newConf.preSharedKey = "\"" + wifiPassword + "\"";
        newConf.hiddenSSID = true;
        newConf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        newConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        newConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        newConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        newConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        newConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        newConf.status = WifiConfiguration.Status.ENABLED;
        int netId = wifiManager.addNetwork(newConf);
        if (netId >= 0) {
            wifiManager.saveConfiguration();
            Log.i(TAG, logPrefix + "createWifiConfiguration -> success addResult:" + netId);
        } else {
            wifiManager.enableNetwork(netId, true);
        }
        return netId;
    }

    public DisconnectReceiver disconnectReceiver;
    /**
     * True while a thumbnail pass shows its loading animation.
     */
    public volatile boolean loag_falg =false;
    /**
     * Pass state shared with DisconnectReceiver: 0 idle, 1 thumbnail loop running, 2 finish
     * requested while the loop runs.
     */
    public AtomicInteger finish_falg =new AtomicInteger(0);
    /**
     * Set once a card file-list fetch has been started; the SD tab handlers use it to show the
     * searching indicator again.
     */
    public boolean serch_close = false;
    /**
     * When true, the next tap on the SD tab starts a reconnect; onKeyDown also skips
     * AlbumCloseTask while it is set.
     */
    public boolean disconnect_falg =false;
    /**
     * Maps SSIDs without quotes to Wi-Fi passwords, filled from SharedPreferences in onCreate.
     */
    public Map ssid_map = new HashMap();
    /**
     * Unregisters the network callback saved in GlobalVars by connectWifiFunctionOnAndroid10; an
     * exception there is only logged. Both manager references are cleared, so the next request
     * fetches a new ConnectivityManager.
     */
    public synchronized void disconnectWifiFunctionOnAndroid10() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                if (GlobalVars.curConnectivityManager != null) {
                    GlobalVars.curConnectivityManager.unregisterNetworkCallback(GlobalVars.curNetworkCallback);
                    Log.e(TAG, logPrefix + "stopLiveViewAndRemoveWifi -> -> unregisterNetworkCallback");
                }
            } catch (Exception e) {
                Log.e(TAG, logPrefix + "stopLiveViewAndRemoveWifi -> -> networkCallback is already unregistered");
            }
            connectivityManager = null;
            GlobalVars.curConnectivityManager = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        runOnWorkThread(new Runnable() {
            public void run() {
                ((ExampleApplication)getApplication()).mCamera.setRemoteCameraListener((OnRemoteCameraListener)remoteCameraListener);
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        if(!downloadDone&& videoFile!=null) {
            videoFile.delete();
        }

    }
    /**
     * Handles screen-off and system-dialog close. It deletes an unfinished download and
     * unregisters itself, so it fires once per registration. It finishes the activity now, or
     * defers to the thumbnail loop while one is running. It then tears down the scan, timers,
     * retry commands and camera session, with DisconnectTask running on a worker. If the phone is
     * still on a camera network, the saved network is removed and Wi-Fi is dropped.
     */
    public class DisconnectReceiver extends BroadcastReceiver {
        public final AlbumActivity albumActivity = AlbumActivity.this;
        DisconnectReceiver() {

        }
        @Override
        public void onReceive(Context context, Intent intent) {
            connectionClosed.set(false);
            String action = intent.getAction();

            if(!downloadDone&& videoFile!=null) {
                videoFile.delete();
            }
            if (AlbumActivity.this.disconnectReceiver != null) {
                try {
                    AlbumActivity.this.unregisterReceiver(AlbumActivity.this.disconnectReceiver);
                } catch (IllegalArgumentException ignored) {
                }
            }
            AlbumActivity.this.disconnectReceiver = null;
            // If finish_falg shows a thumbnail pass in progress, it is set to 2 and
            // getAarraybitmap finishes the activity itself.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) || action.equals(Intent.ACTION_SCREEN_OFF)) {
                if(finish_falg.get() == 0){
                    finish();
                }else{
                    finish_falg.set(2);
                }
            }
            AlbumActivity.this.unregisterWifiScanReceiver();
            cancelWifiTimer(AlbumActivity.this);
            if(((ExampleApplication)getApplication()).m_Networkthread!=null) {
                ((ExampleApplication) getApplication()).m_Networkthread.touch_trigger(Networkthread.playertry_clear);
            }
            if(((ExampleApplication)getApplication()).m_retrycmd!=null) {
                ((ExampleApplication)getApplication()).m_retrycmd.touch_trigger(retrycmd.clear_flag);
            }
            if (((ExampleApplication)getApplication()).mCamera != null) {
                runOnWorkThread(new DisconnectTask(this));

            }

            cancelWifiTimer(AlbumActivity.this);
            // Cancels any pending connect_try retry so no new session starts during teardown.
            if (AlbumActivity.this.retryConnectHandler != null)
                AlbumActivity.this.retryConnectHandler.removeCallbacksAndMessages(null);
            AlbumActivity.this.removeHandlerCallbacks();
            ((ExampleApplication)getApplication()).mCamera.setRemoteCameraListener(null);
            // Pauses one second on the receiving thread after DisconnectTask has started and
            // before the Wi-Fi teardown below.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String wifiSsid = getCurrentWifiSSID();
            if (wifiSsid.contains(dashCamWifiSSID)) {
                if (wifiManager != null) {
                    // networkId comes from the last successful connect_try; wifiManager is nulled
                    // afterwards so the next use fetches it again.
                    wifiManager.removeNetwork(networkId);
                    wifiManager.disconnect();
                    wifiManager = null;
                } else {
                    Log.e(TAG, logPrefix + "disconnectCameraAndWifi -> wifiManager is null");
                }
            } else {
                Log.e(TAG, logPrefix + "disconnectCameraAndWifi -> ssid:" + wifiSsid);
            }
        }

    }

    public WifiScanReceiver wifiScanReceiver;
    /**
     * Passed to requestNetwork in connectWifiFunctionOnAndroid10. Only the first onAvailable per
     * request acts, starting the Wi-Fi timer, which checks the SSID and address 2 s later and asks
     * retrycmd to reconnect.
     */
    public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        public void onAvailable(Network network) {
            super.onAvailable(network);
            if (networkAvailable) {
                return;
            }
            networkAvailable = true;
            getCurrentWifiSSID();
            startWifiTimer();
        }

        public void onLost(@NonNull Network network) {
            super.onLost(network);
        }

        public void onUnavailable() {
            super.onUnavailable();
        }
    };

}
