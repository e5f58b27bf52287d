/*
 * Runs one background worker thread that takes integer command codes from a queue and carries out
 * camera session, recording, Wi-Fi, album listing, settings, firmware upload and app-update work
 * for the app's screens. Callers append a code with touch_trigger, and for the commands that read
 * one, an argument on a parallel queue. touch_trigger then wakes the worker, which removes the
 * oldest code and dispatches it in the switch of run(). Screens register through addactivity, and
 * the worker reaches them through those fields and through static instances to call the camera and
 * to post UI changes with runOnUiThread. Commands that find no camera session re-append their own
 * code, and the HTTP callbacks re-queue network and version checks, so every retry passes back
 * through the same queue.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norbelor.TypeS.Backup_Dashcam.utils.GlobalVars;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All queued commands are run sequentially on a worker thread.
 *
 */

public class retrycmd implements Runnable{
    /**
     * Handles a reply from the app-version query. It reads productmodel.android_version, strips
     * its dots, and compares it with the installed versionName stripped the same way, parsing both
     * as plain integers, so "1.2.3" becomes 123. When the installed number is smaller, it sets
     * apk_booelan and builds the update dialog once. A transport failure, malformed JSON or a
     * missing package entry re-queues check_app_version through touch_trigger.
     */
    class AppVersionCheckCallback implements Callback {
        final retrycmd outer;

        AppVersionCheckCallback(retrycmd owner) {
            outer = owner;
        }
        @Override
        public void onFailure(Call call, IOException e) {
            // A failed request queues the version check again; the count_falg test in the
            // check_app_version case ends these retries after five attempts.
            e.printStackTrace();
            touch_trigger(check_app_version);
        }
        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            try {
                JSONObject jsonObject = new JSONObject(response.body().string());
                JSONObject productmodel = jsonObject.getJSONObject("productmodel");
                String m_version = productmodel.getString("android_version");
                // Removing the dots turns a server value such as "2.1.0" into "210" before
                // Integer.parseInt reads it.
                m_version = m_version.replace(".", "");
                PackageManager pm = common_activity.getPackageManager();
                try {
                    PackageInfo pInfo = pm.getPackageInfo(common_activity.getPackageName(), 0);
                    m_versionName = pInfo.versionName;
                    String[] strData = m_versionName.split("-|\\.");
                    String[] m_version_split = m_version.split("-|\\.");
                    m_versionName = m_versionName.replace(".", "");

                    // Worked example: installed "2.0.9" becomes 209 and server "2.1.0" becomes
                    // 210, so 209 < 210 and the update dialog path runs; equal numbers skip it.
                    if(Integer.parseInt(m_versionName) < Integer.parseInt(m_version))
                    {
                        apk_booelan = true;
                        // OkHttp delivers this callback on one of its own threads, so all dialog
                        // work is posted to the UI thread of common_activity.
                        common_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The null test stops a second reply from building another dialog
                                // while one exists; the field is cleared only by the open button
                                // below.
                                if(newApkDialog ==null)
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(common_activity);
                                    newApkDialog = builder.create();
                                    m_apk_repeat = newApkDialog;
                                    // The dialog is not cancelable, so back presses and outside
                                    // taps leave it up; only the open button closes it.
                                    newApkDialog.setCancelable(false);
                                    View dialogview = newApkDialog.getLayoutInflater().inflate(R.layout.deletfile_dialog,null);
                                    TextView message_txt = dialogview.findViewById(R.id.message_txt);
                                    TextView title_text = dialogview.findViewById(R.id.title_text);
                                    message_txt.setText(common_activity.getString(R.string.newapk));
                                    Button open = dialogview.findViewById(R.id.deviceName_ok);
                                    open.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String url = common_activity.getPackageName();
                                            // The store app's market scheme is tried first; when
                                            // no activity handles it, ActivityNotFoundException
                                            // sends the same package id to the store's web page
                                            // instead.
                                            try {
                                                common_activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=" + url)));
                                            } catch (ActivityNotFoundException anfe) {
                                                common_activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id=" + url)));
                                            }
                                            newApkDialog.dismiss();
                                            // Setting the field back to null lets a later version
                                            // check build and show a fresh dialog.
                                            newApkDialog = null;
                                        }
                                    });

                                    newApkDialog.setView(dialogview);
                                    if(!newApkDialog.isShowing())
                                        newApkDialog.show();
                                }
                            }
                        });
                    }
                    System.out.println(m_versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    touch_trigger(check_app_version);
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
                touch_trigger(check_app_version);
            }
        }
    }
    public String logTag = "Type_S_Drive";
    public String logPrefix = "retrycmd - ";
    /**
     * Counts check_app_version attempts. Because the field is static, the count is shared by every
     * instance; the case ends early once the count passes 5.
     */
    public static int count_falg = 0;
    /** The update server (firmware and app-version queries); one setting, like MainActivity2.IP_ADDRESS. */
    public static String UPDATE_SERVER = "https://kota.kalayservice.com";
    /**
     * The version-check paths use this activity for the update dialog and for the package lookup.
     * It must be assigned before check_app_version is queued, because the callbacks call methods
     * on it.
     */
    public  static Activity common_activity;
    /**
     * Holds the update dialog while it exists. It is non-null from creation until the open button
     * clears it, which is what the null guards in both version paths test.
     */
    public AlertDialog newApkDialog;
    /**
     * Built anew each time check_version finds the time budget spent; both button handlers close
     * the dialog through this field.
     */
    public AlertDialog networkDialog;
    public AlertDialog m_apk_repeat;
    public String m_versionName;
    public String m_Android_Version;

    /**
     * These screen references are set by addactivity, and run() dereferences them directly. Each
     * command therefore needs its screen registered first; for example, file_list_falg uses
     * albumActivity, getsetting_flag uses settingActivity, and the recording commands use
     * mainActivity.
     */
    public MainActivity2 mainActivity;
    public SettingActivity2 settingActivity;
    public AlbumActivity albumActivity;
    public SystemSettingActivity systemSettingActivity;
    /**
     * Start time, in the units of System.currentTimeMillis(), from which check_version and
     * netweorkcheck_flag measure elapsed time. It is volatile, so a value written on another
     * thread is seen by the worker. Because it is a boxed Long that the subtraction unboxes, it
     * must be assigned before either command runs.
     */
    public volatile  Long start_timstamp;
    /**
     * Command codes: touch_trigger puts these values on commandQueue, and run() matches the
     * removed value against its switch cases.
     */
    public static final int clear_flag = 2, setting_flag = 5, callRecord_flag = 3,callplayer_flag=1,callfile_flag =4,getsetting_flag = 6,file_list_falg = 7,file_del_falg = 8,connect_flag = 9,connect_wifi_flag = 10,check_version = 11;
    public static final int otaing = 12 ,getsetting_flag2 = 13,netweorkcheck_flag = 14 , reconnect_flag = 15 ,force_otaing = 16,check_app_version=17 ,closer = 18,dissconnect = 19;
    public static final int dahs_cam_network_flag = 0,NO_network_flag = 1,Internet_network_flag = 2;
    public AtomicBoolean playretry_break = new AtomicBoolean(false);
    /**
     * Pending command codes, taken from index 0 so they run in the order queued. Vector
     * synchronizes each method, so screens and callback threads can append while the worker
     * removes.
     */
    public Vector<Integer> commandQueue = new Vector<>();
    /**
     * Holds the arguments for callplayer_flag, getsetting_flag2 and file_del_falg, in the same
     * order as those commands. Entries come from touch_trigger(int, Object) and from the
     * callplayer_flag retry. closer and clear_flag empty this queue together with commandQueue.
     */
    public Vector<Object> argumentQueue = new Vector<>();

    /**
     * Time budget in milliseconds: 1000 * 30 = 30000, that is 30 seconds, measured from
     * start_timstamp.
     */
    public AtomicInteger timeout_flag = new AtomicInteger(1000 * 30);
    /**
     * Shared HTTP client. addactivity replaces it for the album and system-setting screens, and so
     * do the netweorkcheck_flag and check_app_version cases. check_version therefore sends its
     * request with whichever client was assigned last.
     */
    public OkHttpClient httpClient;
    /**
     * Name of the firmware file in the local download folder; otaing uploads it to the camera's
     * OTA share under the same name.
     */
    public String otaFileName ;
    public String savedText1,savedText2;
    public int upgrade_flag = 0;
    public boolean apk_booelan = false;
    /**
     * Text copied into the otaing camera command after its four fixed leading bytes. It must be
     * non-null and at most 32 characters long, because the command buffer holds 36 bytes.
     */
    public String commandPayload;
    /**
     * Starts the worker immediately. Field initializers have already run at this point, so both
     * queues exist, but every screen field stays null until addactivity is called.
     */
    public retrycmd() {
        new Thread(this).start();
    }

    /**
     * Stores the activity in the field that matches its type and leaves the other fields
     * unchanged; an activity of none of the four types is ignored. Registering the album screen or
     * the system-setting screen also installs a new httpClient, with connect timeouts of 5000 and
     * 10000 TimeUnit.SECONDS respectively.
     */
    public void addactivity(Activity activity)
    {
        if(activity instanceof MainActivity2)
            mainActivity =(MainActivity2)activity;
        else  if(activity instanceof SettingActivity2) {
            settingActivity = (SettingActivity2) activity;
        }
        else if(activity instanceof  AlbumActivity) {
            albumActivity = (AlbumActivity) activity;
            httpClient = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(5000 , TimeUnit.SECONDS)
                    .build();
        }
        else if(activity instanceof SystemSettingActivity) {
            systemSettingActivity = (SystemSettingActivity) activity;
            httpClient = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(10000 , TimeUnit.SECONDS)
                    .build();
        }

    }
    /**
     * Loops forever. It waits on this object while commandQueue is empty, then removes the oldest
     * code and handles it in the switch. Each case finishes on this thread before the next code is
     * read, except for HTTP requests, whose callbacks run on OkHttp threads and report back
     * through touch_trigger. Cases that find no camera session re-append their own code, so the
     * retry runs after everything already queued.
     */
    @Override
    public void run() {


        while(true) {
            synchronized(this)
            {
                try{


                    // The size test and wait() hold the same lock that touch_trigger takes for
                    // notify. A code added just after the test therefore still wakes the thread,
                    // because notify cannot run until wait() has released the lock.
                    if(commandQueue.size()==0)
                    {
                            wait();
                        }
                    }
                    catch(InterruptedException e) {
                        e.printStackTrace();
                }
            }

            // The queue is checked again because wait() can also end through an interrupt or a
            // spurious wakeup while the queue is still empty.
            if(commandQueue.size()==0)
                continue;

            // remove(0) takes the oldest code. Cases that need an argument take it separately,
            // also from index 0 of argumentQueue.
            int cmd = commandQueue.remove(0);
            switch (cmd) {
                case check_version:
                    long timestamp = System.currentTimeMillis();
                    // If more than timeout_flag milliseconds have passed since start_timstamp, the
                    // user is asked to check the network instead of the update server being
                    // queried. With start_timstamp 10000 and a current time of 45000, 35000 >
                    // 30000 selects the dialog; at 40000, 30000 is not greater, so the request is
                    // sent.
                    if(timestamp - start_timstamp >timeout_flag.get())
                    {
                        systemSettingActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(systemSettingActivity);
                                networkDialog = builder.create();
                                networkDialog.setCancelable(false);
                                View dialogview = networkDialog.getLayoutInflater().inflate(R.layout.light_cam_modify_name_dialog, null);
                                TextView message_txt = dialogview.findViewById(R.id.message_txt);
                                TextView title_text = dialogview.findViewById(R.id.title_text);
                                message_txt.setText(systemSettingActivity.getString(R.string.systemsetting_checknetowrk_txt));
                                title_text.setText(systemSettingActivity.getString(R.string.attention_txt));
                                Button open = dialogview.findViewById(R.id.deviceName_ok);
                                open.setText(systemSettingActivity.getString(R.string.systemsetting_wifi_setting_txt));
                                open.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The Wi-Fi button closes the dialog, disconnects the
                                        // camera session and sets ota_program. On Android 10 (API
                                        // 29) or later it also runs the screen's disconnect
                                        // helper, and it then opens the system Wi-Fi picker.
                                        networkDialog.dismiss();
                                        ((ExampleApplication) systemSettingActivity.getApplication()).mCamera.disconnect();
                                        systemSettingActivity.ota_program.set(true);
                                        systemSettingActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q)
                                                    systemSettingActivity.disconnectWifiFunctionOnAndroid10();
                                                systemSettingActivity.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                                            }
                                        });

                                    }
                                });

                                Button cancel = dialogview.findViewById(R.id.deviceName_cancel);
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Cancel clears ota_program, closes the OTA progress
                                        // dialog and sets justintent on the main screen's static
                                        // instance.
                                        networkDialog.dismiss();
                                        systemSettingActivity.ota_program.set(false);
                                        systemSettingActivity.ota_progressDialog.dismiss();
                                        MainActivity2.this_obj_value.justintent.set(true);

                                    }
                                });
                                networkDialog.setView(dialogview);
                                networkDialog.show();
                            }

                        });
                    }
                    else {
                        // Within the budget, the firmware query is queued asynchronously, so the
                        // worker moves on at once and VersionCheckCallback receives the reply.
                        Request request = new Request.Builder()
                                .url(UPDATE_SERVER + "/ota/GET/i/WIPHK/Type_S_Drive_JP/Dash_Cam_360_04_JP")
                                .build();
                        httpClient.newCall(request).enqueue(new VersionCheckCallback(this));
                    }


                    break;
                case reconnect_flag:
                    // Delegates to the album screen's static instance, which must exist when this
                    // code runs.
                    AlbumActivity.m_AlbumActivity.connect_try();
                    break;
                case netweorkcheck_flag:
                    // If the budget has passed and the player is still playing (stop_play false),
                    // the map overlay is shown and the case ends without a probe. Otherwise, a
                    // request to a public web page tests whether the Internet can be reached.
                    if(System.currentTimeMillis() - start_timstamp >= timeout_flag.get()){
                        if(!PlayerActivity2.m_PlayerActivity2.stop_play)
                        {
                            PlayerActivity2.m_PlayerActivity2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PlayerActivity2.m_PlayerActivity2.map_balck.setVisibility(View.VISIBLE);
                                }
                            });
                            break;
                        }

                    }
                    final Request request = new Request.Builder()
                            .url("https://www.google.com/")
                            .build();
                    // A fresh client with a one-second connect timeout replaces the shared one, so
                    // a missing route fails fast. Later cases that use httpClient without
                    // replacing it inherit this client.
                    httpClient =  new OkHttpClient()
                            .newBuilder()
                            .connectTimeout(1 , TimeUnit.SECONDS)
                            .build();
                    httpClient
                            .newCall(request)
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    e.printStackTrace();
                                    PlayerActivity2.m_PlayerActivity2.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PlayerActivity2.m_PlayerActivity2.map_balck.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    if(((ExampleApplication) AlbumActivity.m_AlbumActivity.getApplication()).mCamera != null)
                                    {
                                        HashMap<String, Object> disconnectResult = ((ExampleApplication) AlbumActivity.m_AlbumActivity.getApplication()).mCamera.disconnect();
                                        MainActivity2.this_obj_value.enter_passwd_sec.set(5);
                                    }
                                    try {
                                        // This pause runs on the OkHttp callback thread rather
                                        // than the worker, so queued commands keep running
                                        // meanwhile.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException interruptedException) {
                                        interruptedException.printStackTrace();
                                    }
                                    String ssid = AlbumActivity.m_AlbumActivity.getCurrentWifiSSID();
                                    // 檢查是否已連接到特定 Wi-Fi
                                    if (ssid.contains("TYPE_S_360_Cam_")) {
                                        // Below Android 10, the network stored in networkId is
                                        // removed and Wi-Fi is disconnected through WifiManager.
                                        // From Android 10 the album screen's disconnect helper is
                                        // used, or the main screen's helper when the album screen
                                        // holds no ConnectivityManager.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            // 在 Android 10 以上版本中使用 ConnectivityManager 來斷開 Wi-Fi 連接
                                            if (AlbumActivity.m_AlbumActivity.connectivityManager != null) {
                                                AlbumActivity.m_AlbumActivity.disconnectWifiFunctionOnAndroid10();
                                            }
                                            else
                                            {
                                                if (MainActivity2.connectivityManager != null) {
                                                    MainActivity2.this_obj_value.disconnectWifiFunctionOnAndroid10();
                                                }
                                            }

                                        }
                                        else{
                                            WifiManager mWifiManager = AlbumActivity.m_AlbumActivity.getwifiManager();
                                            if (mWifiManager != null) {
                                                mWifiManager.removeNetwork(AlbumActivity.m_AlbumActivity.networkId);
                                                mWifiManager.disconnect();
                                            } else {
                                                Log.e(logTag, logPrefix + "disconnectCameraAndWifi -> wifiManager is null");
                                            }
                                        }

                                    } else {
                                        Log.e(logTag, logPrefix + "disconnectCameraAndWifi -> ssid:" + ssid);
                                    }
                                    touch_trigger(netweorkcheck_flag);
                                }
                                @Override
                                public void onResponse(Call call, final Response response) throws IOException {
                                    PlayerActivity2.m_PlayerActivity2.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PlayerActivity2.m_PlayerActivity2.map_balck.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            });
                    break;
                case closer:
                    // The disconnect is posted to the main screen's UI thread. Both queues are
                    // then emptied together, which drops every pending command along with its
                    // argument and keeps the two queues aligned.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.disconnectCameraAndWifi();
                        }
                    });
                    commandQueue.clear();
                    argumentQueue.clear();
                    break;
                case callplayer_flag:
                {
                    boolean stop_success =false;
                    // The argument is taken before the session check, so the retry below puts the
                    // same array back beside the code to keep them paired. Layout: [0] and [1] are
                    // the key and value passed to setSetting, [1] is also the stream argument
                    // after success, and [2] is the stream argument after an error.
                    String [] param_value = (String [])argumentQueue.remove(0);
                    HashMap<String, Object> response = ((ExampleApplication) mainActivity.getApplication()).mCamera.sessionHolder();
                    // Any errorCode other than 0 means no session. The case then calls
                    // connect_try, re-appends the command with its argument and ends.
                    if (!response.get("errorCode").equals(0)) {
                        Log.e(logTag, logPrefix + "callplayer_flag -> KEY_ERROR_CODE...response:"+response);
                        connect_try();
                        commandQueue.add(callplayer_flag);
                        argumentQueue.add(param_value);
                        synchronized(this){
                            notify();}
                        break;}
                    // check the Recording status when changing resolution
                    here:{
                        // While recording, the timer text is reset and isRecording is cleared
                        // before stopRecord. stop_success is set only when stopRecord answers 0.
                        if (MainActivity2.nowRecording.get()) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainActivity.record_time_text.setText("00:00");
                                }
                            });
                            MainActivity2.isRecording.set(false);
                            HashMap<String, Object> result = ((ExampleApplication) mainActivity.getApplication()).mCamera.stopRecord();
                            if (result.get("errorCode").equals(0)) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainActivity.showToast(mainActivity.getString(R.string.dashCam_liveView_stop_recording));
                                    }
                                });
                                stop_success = true;
                                break here;
                            } else {
                                Log.e(logTag, logPrefix + "callplayer_flag -> 2.stopRecord result fail:"+result + result.get("errorCode"));
                                break here;
                            }
                        }
                    }
                    HashMap<String, Object> result = ((ExampleApplication) mainActivity.getApplication()).mCamera.setSetting(param_value[0], param_value[1]);
                    // Codes -4 and -30 close the progress dialog and restart the stream with
                    // param_value[2]; the toast shows the busy text for -30 and the timeout text
                    // for -4. Every other code, including 0, restarts the stream with
                    // param_value[1].
                    if(result.get("errorCode").equals(-4) || result.get("errorCode").equals(-30) )
                    {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run(){
                                if(mainActivity.progressDialog!= null && mainActivity.progressDialog.isShowing())
                                    mainActivity.progressDialog.dismiss();
                                if(result.get("errorCode").equals(-30) )
                                   mainActivity.showToast(mainActivity.getString(R.string.camera_busy));
                                else
                                    mainActivity.showToast("ERROR_COMMAND_TIMEOUT");
                                    }
                        });
                        mainActivity.playLiveStreaming(param_value[2]);
                    }
                    else
                    {
                        mainActivity.playLiveStreaming(param_value[1]);
                        }
                    // Recording that was stopped above is started again here, and a successful
                    // start shows the start toast.
                    if(stop_success)
                    {
                        HashMap<String, Object> result2 = ((ExampleApplication) mainActivity.getApplication()).mCamera.startRecord();
                        if (result2.get("errorCode").equals(0)) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainActivity.showToast(mainActivity.getString(R.string.dashCam_liveView_start_recording));
                                    }
                                });
                        } else {
                            Log.e(logTag, logPrefix + "callplayer_flag -> 5.startRecord result fail:"+result2 + result2.get("errorCode"));
                            // When the start answers -30, another stopRecord is tried. If that
                            // answers 0, nowRecording is cleared so the screen no longer treats
                            // recording as on, and the case ends.
                            if(result2.get("errorCode").equals(-30))
                            {
                                HashMap<String, Object> result3 = ((ExampleApplication) mainActivity.getApplication()).mCamera.stopRecord();
                                String msg = logPrefix + "callplayer_flag -> 5.1 ERROR_RECORDING_OPERATION...try to stop record result is " + result3.get("errorCode");
                                if (result3.get("errorCode").equals(0)) {
                                    MainActivity2.nowRecording.set(false);
                                    synchronized (this) {
                                        notify();
                                    }
                                    break;
                                } else {
                                    Log.e(logTag, logPrefix + "callplayer_flag -> 5.2.ERROR_RECORDING_OPERATION fail result is " + result3 + result3.get("errorCode"));
                                }
                            }
                        }
                    }
				}
                break;
                case callfile_flag:
                    HashMap<String, Object> response = ((ExampleApplication) mainActivity.getApplication()).mCamera.sessionHolder();
                    // Without a session, the code is re-appended and the case ends. Unlike
                    // callplayer_flag, this command carries no argument, so argumentQueue is left
                    // alone.
                    if (!response.get("errorCode").equals(0)) {
                        connect_try();
                        commandQueue.add(callfile_flag);
                        Log.i(mainActivity.TAG, "notify   3");
                        synchronized(this){
                            notify();
                        }
                        break;}
					// Recording is stopped before the album opens. Only a 0 answer resets the
					// timer text, clears isRecording and stops the animation.
					HashMap<String, Object> result = ((ExampleApplication) mainActivity.getApplication()).mCamera.stopRecord();
					if(result.get("errorCode").equals(0)) {

                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainActivity.record_time_text.setText("00:00");
                            }
                        });
                        MainActivity2.isRecording.set(false);
                        // nowRecording keeps whether recording was on: AlbumCloseTask resumes it when the album closes
                        boolean resumeRecording = MainActivity2.nowRecording.get();
                        mainActivity.startRecordingAnimation(false);
                        MainActivity2.nowRecording.set(resumeRecording);
					}
                    break;
                case setting_flag:
                {
                    HashMap<String, Object> settingSession = ((ExampleApplication) mainActivity.getApplication()).mCamera.sessionHolder();
                    if (!settingSession.get("errorCode").equals(0)) {
                        connect_try();
                        commandQueue.add(setting_flag);
                        Log.i(mainActivity.TAG, "notify   3");
                        synchronized(this){
                            notify();
                        }
                        break;}
                    // justintent is set on the main screen and recording is then stopped whatever
                    // its state; the stop result is only logged.
                    mainActivity.justintent.set(true);
                    HashMap<String, Object> stopResult = ((ExampleApplication) mainActivity.getApplication()).mCamera.stopRecord();
                    Log.i(logTag, logPrefix + "stopRecord: " + stopResult);
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The check runs on the UI thread, so the toast appears only when
                            // nowRecording is still set at that moment.
                            if (MainActivity2.nowRecording.get())
                                mainActivity.showToast(mainActivity.getString(R.string.dashCam_liveView_stop_recording));
                        }
                    });
                }
                break;
                case callRecord_flag:
                    HashMap<String, Object> response2 = ((ExampleApplication) mainActivity.getApplication()).mCamera.sessionHolder();
                    if (!response2.get("errorCode").equals(0)) {
                        connect_try();
                        commandQueue.add(callRecord_flag);
                        Log.i(mainActivity.TAG, "notify   3");
                        synchronized(this){
                            notify();
                        }
                        break;}
                    // Toggles recording according to nowRecording. When recording is on, it stops,
                    // and both flags and the animation are cleared. When it is off, the camera
                    // clock is read from the settings list before anything starts.
                    if (MainActivity2.nowRecording.get()) {
                        HashMap<String, Object> result2 = ((ExampleApplication) mainActivity.getApplication()).mCamera.stopRecord();
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainActivity.showToast(mainActivity.getString(R.string.dashCam_liveView_stop_recording));
                            }
                        });
                        MainActivity2.isRecording.set(false);
                        MainActivity2.nowRecording.set(false);
                        mainActivity.startRecordingAnimation(false);
                    } else {
                        HashMap<String, Object> photoResult = ((ExampleApplication) mainActivity.getApplication()).mCamera.getSettingsList();
                        if (photoResult != null && photoResult.get("errorCode").equals(0)) {
                            String camera_clock = (String)photoResult.get("camera_clock");
                            // If syncRecordTimestamp returns true, the case ends without starting
                            // and the flags are left unchanged. A null list or a nonzero errorCode
                            // also skips the start; otherwise recording starts and both flags are
                            // set.
                            boolean stringToTimestamp = mainActivity.syncRecordTimestamp(camera_clock);
                            if (stringToTimestamp) {
                                break;
                            }
                            HashMap<String, Object> result2 = ((ExampleApplication) mainActivity.getApplication()).mCamera.startRecord();
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainActivity.showToast(mainActivity.getString(R.string.dashCam_liveView_start_recording));
                                }
                            });
                            MainActivity2.isRecording.set(true);
                            MainActivity2.nowRecording.set(true);
                            mainActivity.startRecordingAnimation(true);

                        }
                    }
                    break;
                case connect_wifi_flag:
                {
                    // Runs only while SSID_NAME still equals the fixed string of X characters and
                    // isconnect is false. Otherwise the break ends the case before the
                    // fall-through clear, so queued commands remain.
                    if (!mainActivity.SSID_NAME.equals("XXXXXXXXXXXXXXXXXXXXX") || mainActivity.isconnect.get()){
                        break;
                    }
                    // Counts the scan results whose SSID contains the camera prefix and keeps
                    // those names in ssidList; for example, five results of which two match give
                    // m_count 2.
                    mainActivity.scanResults = MainActivity2.wifiManager.getScanResults();
                    mainActivity.resultSize = mainActivity.scanResults.size();
                    int m_count = 0;
                    ArrayList <String> ssidList = new ArrayList<>();
                    for (int i = 0; i < mainActivity.resultSize; i++) {
                        if(mainActivity.scanResults.get(i).SSID.toString().contains("TYPE_S_360_Cam_"))
                        {

                            m_count = m_count+1;
                            ssidList.add(mainActivity.scanResults.get(i).SSID.toString());
                        }
                    }
                    mainActivity.ssidCount.set(m_count);
                    // With no camera in range, the break skips the fall-through clear below.
                    if(m_count == 0)
                        break;
                    // When several cameras are found and no point_ssid has been chosen, the
                    // selection list is shown. It is shown only once, guarded by hsamutwifi and by
                    // the view still being INVISIBLE.
                    if(mainActivity.ssidCount.get() > 1 && mainActivity.point_ssid.equals(""))
                    {
                        if(mainActivity.multiSSIDView.getVisibility() == View.INVISIBLE && !mainActivity.hsamutwifi.get()) {
                            mainActivity.hsamutwifi.set(true);
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainActivity.isshow.set(true);
                                    mainActivity.multiSSIDView.setVisibility(View.VISIBLE);
                                    mainActivity.showMultiSSIDList(ssidList);
                                }
                            });

                        }
                    }

                    else if(mainActivity.ssidCount.get() == 1)
                    {
                        m_count =0;
                        for (int i = 0; i < mainActivity.resultSize; i++) {
                            if(mainActivity.scanResults.get(i).SSID.toString().contains("TYPE_S_360_Cam_"))
                            {
                                m_count = m_count+1;
                                if(m_count > 2)
                                    return;
                            }
                        }
                        // If the phone is already on a camera network, the camera session is
                        // opened and the case ends without clearing the queues.
                        String connectedSSID = MainActivity2.wifiManager.getConnectionInfo().getSSID();
                        if(connectedSSID.contains("TYPE_S_360_Cam_"))
                        {
                            mainActivity.connect();
                            break;
                        }
                        connectedSSID = "";
                        // ssidList holds only matching names, so this loop stores the camera SSID
                        // in SSID_NAME; with several matches, the last one wins.
                        for (String temp : ssidList) {
                            if(temp.contains("TYPE_S_360_Cam_")) {
                                mainActivity.SSID_NAME = temp;
                                connectedSSID = temp;
                            }
                        }

                        List<WifiConfiguration> list = MainActivity2.wifiManager.getConfiguredNetworks();
                        boolean ap_test = false;
                        for(WifiConfiguration configuredNetworks : list) {
                            // WifiConfiguration.SSID keeps the name in double quotes, so a saved
                            // network named CamA appears as "\"CamA\"". Each saved entry that
                            // matches starts connectWifi.
                            if (!configuredNetworks.SSID.equals(connectedSSID) && configuredNetworks.SSID.equals("\"" + connectedSSID + "\"")) {
                                ap_test = true;
                                mainActivity.connectWifi(connectedSSID);
                            }
                        }
                        // Without a saved entry, a configuration is created first, and connectWifi
                        // runs only when createWifiConfiguration does not return -1.
                        if (!ap_test && mainActivity.createWifiConfiguration(connectedSSID) != -1)
                            mainActivity.connectWifi(connectedSSID);

                    }
                }
                // falls through: a finished connection attempt clears the queues
                case clear_flag:
                    // Emptying both queues at once keeps every remaining argument paired with its
                    // command.
                    commandQueue.clear();
                    argumentQueue.clear();
                    break;
                case otaing: {
                    // jcifs reads these system properties for its client settings. They are set
                    // before any SMB call in this case: DFS referrals off, and socket and response
                    // timeouts of 30000 ms.
                    System.setProperty("jcifs.smb.client.dfs.disabled", "true");
                    System.setProperty("jcifs.smb.client.soTimeout", "30000");
                    System.setProperty("jcifs.smb.client.responseTimeout", "30000");
                    File file = null;
                    SmbFile smbFile;
                    try {
                        // Logs on to the camera's SMB service at its IP address as a guest. A
                        // resolution or logon error is printed, and the upload is still attempted.
                        UniAddress myUrl = UniAddress.getByName(MainActivity2.IP_ADDRESS);
                        NtlmPasswordAuthentication auth;
                        // guest/guest
                        auth = new NtlmPasswordAuthentication(MainActivity2.IP_ADDRESS, "guest", "guest");
                        SmbSession.logon(myUrl, auth);
                        File list = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/download/");
                        // If the local download folder does not exist, the progress dialog is
                        // closed and the case ends without uploading.
                        if(!list.exists()) {
                            systemSettingActivity.ota_progressDialog.dismiss();
                            break;
                        }
                        String test[] = list.list();
                        file = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/download/"+otaFileName );
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (SmbException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Creates the OTA folder on the camera share. Any SmbException is printed
                        // and the upload continues.
                        smbFile = new SmbFile("smb://" + MainActivity2.IP_ADDRESS + "/share/OTA/");
                        smbFile.mkdir();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (SmbException e) {
                        e.printStackTrace();
                    }
                    SmbFileOutputStream smbos = null;
                    BufferedInputStream bis = null;
                    try {
                        // The remote file is opened with append false, so an existing file of the
                        // same name is overwritten. The local file is then read in pieces of up to
                        // 65536 bytes, and each piece is written and flushed before the next read,
                        // until read returns -1.
                        smbos = new SmbFileOutputStream("smb://" + MainActivity2.IP_ADDRESS + "/share/OTA/" + otaFileName , false);
                        bis = new BufferedInputStream(new FileInputStream(file));
                        int bufsize = 65536;
                        byte[] buf = new byte[bufsize];
                        int len = 0;
                        len = bis.read(buf);
                        while (len != -1){
                            smbos.write(buf, 0, len);
                            smbos.flush();
                            System.out.println("上傳");
                            len = bis.read(buf);
                        }

                    } catch (SmbException e) {
                        // Each failure type shows the same try-again toast. The session check and
                        // camera command below still run afterwards.
                        e.printStackTrace();
                        systemSettingActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                systemSettingActivity.showToast(systemSettingActivity.getString(R.string.systemsetting_ota_faile_tryagain_txt));
                            }
                        });
                        System.out.println(e);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        systemSettingActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                systemSettingActivity.showToast(systemSettingActivity.getString(R.string.systemsetting_ota_faile_tryagain_txt));
                            }
                        });
                        System.out.println(e);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        systemSettingActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                systemSettingActivity.showToast(systemSettingActivity.getString(R.string.systemsetting_ota_faile_tryagain_txt));
                            }
                        });
                        System.out.println("找不到主機...url：");
                    } catch (IOException e) {
                        systemSettingActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                systemSettingActivity.showToast(systemSettingActivity.getString(R.string.systemsetting_ota_faile_tryagain_txt));
                            }
                        });
                        e.printStackTrace();
                        System.out.println(e);
                    } finally {
                        try {
                            if (smbos != null) smbos.close();
                            if (bis != null) bis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The camera command needs an open session, so one connection attempt is made
                    // when the check fails.
                    HashMap<String, Object> getSessionHolder = ((ExampleApplication) systemSettingActivity.getApplication()).mCamera.sessionHolder();
                    if (!getSessionHolder.get("errorCode").equals(0)) {

                        ((ExampleApplication) systemSettingActivity.getApplication()).mCamera.connect(MainActivity2.IP_ADDRESS, true);
                    }
                    // Command buffer of 36 bytes: four fixed leading bytes, then commandPayload
                    // from index 4, one byte per char keeping only the low 8 bits. Bytes not
                    // written stay 0. A 10-character payload fills indices 4 to 13; more than 32
                    // characters would pass index 35 and throw ArrayIndexOutOfBoundsException.
                    byte[] data = new byte[36];

                    data[0] = 0x04;
                    data[1] = 0x06;
                    data[2] = 0x03;
                    data[3] = 0x09;
                    char[] ch_mysign = commandPayload.toCharArray();
                    int index = 4;
                    for (char tmg : ch_mysign) {
                        data[index] = (byte) tmg;
                        index = index + 1;
                    }
                    HashMap<String, Object> test = ((ExampleApplication) systemSettingActivity.getApplication()).mCamera.sendCommand(data);

                    // The answer counts only when errorCode is 0 and param is a byte array. The
                    // current SSID, without its quotes, is then mapped to a fixed string in
                    // ssid_map.
                    if (test.get("errorCode").equals(0)) {
                        Object signObject = test.get("param");

                        if (signObject instanceof byte[]) {
                            byte[] param = (byte[]) test.get("param");
                            WifiManager wifiManager = (WifiManager) systemSettingActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            String ssid = wifiInfo.getSSID();
                            MainActivity2.this_obj_value.ssid_map.put(ssid.replace("\"", ""), "12345678");
                            SharedPreferences preferences = systemSettingActivity.getSharedPreferences("ssid_info", Context.MODE_PRIVATE);
                            // The ssid_info file is emptied and then refilled with the whole map
                            // as JSON under the key SSID. commit() writes synchronously, so the
                            // data is stored before the screens close.
                            preferences.edit().clear().commit();
                            preferences = systemSettingActivity.getSharedPreferences("ssid_info", Context.MODE_PRIVATE);
                            JSONObject jsonObject = new JSONObject(MainActivity2.this_obj_value.ssid_map);
                            preferences.edit().putString("SSID", jsonObject.toString()).commit();
                        }
                    }
                    // On any upload outcome, the OTA controls are then hidden and both settings
                    // screens are finished. The main screen gets enter_passwd_sec 10 and ota_falg
                    // true.
                    systemSettingActivity.ota_progressDialog.dismiss();
                    systemSettingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            systemSettingActivity.ota_update.setChecked(false);
                            systemSettingActivity.ota_layout.setVisibility(View.INVISIBLE);
                            systemSettingActivity.ota_linear_layout.setVisibility(View.INVISIBLE);
                            systemSettingActivity.ota_update_group.setVisibility(View.INVISIBLE);
                            systemSettingActivity.ota_update.setVisibility(View.INVISIBLE);
                            systemSettingActivity.ready_to_update.setVisibility(View.INVISIBLE);
                            SettingActivity2.this_obj_value.finish();
                            MainActivity2.this_obj_value.connect_ssid.equals("");
                            MainActivity2.this_obj_value.enter_passwd_sec.set(10);
                            MainActivity2.this_obj_value.ota_falg = true;
                            systemSettingActivity.finish();

                        }
                    });
                }
                    break;
                case force_otaing:
                {
                    // Same SMB preparation as otaing but with 3000 ms timeouts: guest logon and
                    // creation of the OTA folder, each error printed. No file is sent in this
                    // case.
                    System.setProperty("jcifs.smb.client.dfs.disabled", "true");
                    System.setProperty("jcifs.smb.client.soTimeout", "3000");
                    System.setProperty("jcifs.smb.client.responseTimeout", "3000");
                    try {
                        UniAddress address = UniAddress.getByName(MainActivity2.IP_ADDRESS);
                        NtlmPasswordAuthentication guestAuth = new NtlmPasswordAuthentication(MainActivity2.IP_ADDRESS, "guest", "guest");
                        try {
                            SmbSession.logon(address, guestAuth);
                        } catch (SmbException e) {
                            e.printStackTrace();
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    try {
                        new SmbFile("smb://" + MainActivity2.IP_ADDRESS + "/share/OTA/").mkdir();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (SmbException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case check_app_version:
                {
                    // count_falg is incremented before the test, so attempts 1 to 5 send a request
                    // while the sixth call and later end at once. This bounds the retries that the
                    // callbacks below queue.
                    if (++count_falg > 5)
                        break;
                    Log.e(logTag, logPrefix + "retry " + count_falg);
                    Request versionRequest = new Request.Builder()
                            .url(UPDATE_SERVER + "/ota/GET/i/WIPHK/Type_S_Drive_JP/Compare_Version")
                            .build();
                    // A new client with a 10-second connect timeout replaces the shared one before
                    // the request.
                    httpClient = new OkHttpClient()
                            .newBuilder()
                            .connectTimeout(10 , TimeUnit.SECONDS)
                            .build();
                    httpClient
                            .newCall(versionRequest)
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    e.printStackTrace();
                                    touch_trigger(check_app_version);
                                }
                                @Override
                                public void onResponse(Call call, final Response response) throws IOException {
                                    try {
                                        // The server version comes from
                                        // productmodel.android_version. A missing key or a
                                        // non-JSON body throws JSONException, which re-queues the
                                        // check.
                                        String m_version = new JSONObject(response.body().string())
                                                .getJSONObject("productmodel").getString("android_version");
                                        PackageManager pm = common_activity.getPackageManager();
                                        try {
                                            String versionName = pm.getPackageInfo(common_activity.getPackageName(), 0).versionName;
                                            versionName.split("-|\\.");
                                            m_version.split("-|\\.");
                                            String appVersion = versionName.replace(".", "");
                                            // compareVersions compares part by part, so installed
                                            // "1.9" against server "1.10" gives 9 < 10 and the
                                            // dialog is shown. An equal or newer installed version
                                            // skips it.
                                            if(compareVersions(versionName, m_version) < 0)
                                            {
                                                apk_booelan = true;
                                                common_activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(newApkDialog ==null)
                                                        {
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(common_activity);
                                                            newApkDialog = builder.create();
                                                            m_apk_repeat = newApkDialog;
                                                            newApkDialog.setCancelable(false);
                                                            View dialogview = newApkDialog.getLayoutInflater().inflate(R.layout.deletfile_dialog,null);
                                                            TextView message_txt = dialogview.findViewById(R.id.message_txt);
                                                            TextView title_text = dialogview.findViewById(R.id.title_text);
                                                            message_txt.setText(common_activity.getString(R.string.newapk));
                                                            Button open = dialogview.findViewById(R.id.deviceName_ok);
                                                            open.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    String url = common_activity.getPackageName();
                                                                    try {
                                                                        common_activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                                                Uri.parse("market://details?id=" + url)));
                                                                    } catch (ActivityNotFoundException anfe) {
                                                                        common_activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                                                Uri.parse("https://play.google.com/store/apps/details?id=" + url)));
                                                                    }
                                                                    newApkDialog.dismiss();
                                                                    newApkDialog = null;
                                                                }
                                                            });

                                                            newApkDialog.setView(dialogview);
                                                            if(!newApkDialog.isShowing())
                                                                newApkDialog.show();
                                                        }
                                                    }
                                                });
                                            }
                                            System.out.println(appVersion);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                            touch_trigger(check_app_version);
                                        }
                                    }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                        touch_trigger(check_app_version);
                                    }
                                }
                            });
                }
                break;
                case file_list_falg:
                    // The labeled block lets the missing-session path skip the whole listing. The
                    // code is re-appended and the list is built on a later pass.
                    here:{
                        HashMap<String, Object> sessionHolder = ((ExampleApplication) albumActivity.getApplication()).mCamera.sessionHolder();
                        if (!sessionHolder.get("errorCode").equals(0)) {
                            connect_try();
                            commandQueue.add(file_list_falg);
                            Log.i(mainActivity.TAG, "notify   7");
                            synchronized(this){
                                notify();
                            }
                            break here;}
                        ((ExampleApplication) albumActivity.getApplication()).mCamera.stopRecord();
                        albumActivity.file_name.clear();
                        // Entries at the top of /vrecord/ whose names end in "/" are folders;
                        // every other entry is a recording of the Video section.
                        albumActivity.getFileList = ((ExampleApplication) albumActivity.getApplication()).mCamera.getFileList("/vrecord/");

                        int check_video = 0;
                        String path_folder = "record/";
                        // Section header that new file groups attach to; it stays null until the
                        // first header is built.
                        even currentSection = null;
                        if(albumActivity.getFileList.get("errorCode").equals(0)){
                            ArrayList<HashMap<String, Object>> listFile = (ArrayList<HashMap<String, Object>>) albumActivity.getFileList.get("param");
                            for(int index = 0;index < listFile.size();index++){
                                HashMap<String, Object> temp = listFile.get(index);
                                String filename = (String) temp.get("name");
                                if(filename.endsWith("/"))
                                {
                                    // Only event/ and snapshots/ are opened, and any other folder
                                    // is skipped. They become sections named "ent" and "Photo",
                                    // and path_folder takes the folder name as the prefix of group
                                    // keys.
                                    if(filename.equals("event/") || filename.equals("snapshots/")) {
                                        if(filename.equals("event/"))
                                        {

                                            filename = "ent";
                                            currentSection = new even("ent" , (String) temp.get("path"),albumActivity.getString(R.string.event));
                                            albumActivity.mItemcarface_obj.add(currentSection);
                                            path_folder = "event/";
                                        }
                                        else if(filename.equals("snapshots/"))
                                        {

                                            filename = "Photo";
                                            currentSection = new even("Photo" , (String) temp.get("path"),albumActivity.getString(R.string.photo));
                                            albumActivity.mItemcarface_obj.add(currentSection);
                                            path_folder = "snapshots/";

                                        }

                                        System.out.println("fold/  " + filename);
                                        String event_snapshots = (String)listFile.get(index).get("path");
                                        // Each folder is listed by its own path. Inside these
                                        // folders, names containing .mp4 or .jpg in their last
                                        // underscore part are grouped.
                                        HashMap<String, Object>  afile_media = ((ExampleApplication) albumActivity.getApplication()).mCamera.getFileList(event_snapshots);
                                        if (afile_media.get("errorCode").equals(0)) {
                                            ArrayList<HashMap<String, Object>> value_file = (ArrayList<HashMap<String, Object>>) afile_media.get("param");
                                            for(int m = 0 ; m<value_file.size();m++){
                                                HashMap<String, Object> file_value = value_file.get(m);
                                                String name = (String)file_value.get("name");
                                                String path = (String)file_value.get("path");
                                                // Names are grouped by the text before the first
                                                // underscore: "A12_03_F.jpg" splits into A12, 03 and
                                                // F.jpg and gets the key "snapshots/A12". A name
                                                // with no underscore, or whose first part is "." (as
                                                // in "._x_y.mp4"), is not grouped, but every name
                                                // still goes into file_name.
                                                String[] name_split = name.split("_");
                                                albumActivity.file_name.add(name);
                                                if (!name_split[0].equals(".") && name_split.length >= 2
                                                        && (name_split[name_split.length - 1].indexOf(".mp4") > -1
                                                        || name_split[name_split.length - 1].indexOf(".jpg") > -1)) {
                                                    boolean booelan = false;
                                                    // A linear search looks for a group with the same
                                                    // sc_page key. A missing group is appended under
                                                    // currentSection, and the second pass then adds a
                                                    // file_data entry to the matching group.
                                                    for(int n = 0;n< albumActivity.mItemcarface_obj.size();n++) {
                                                        if (albumActivity.mItemcarface_obj.get(n).isSection() == 0) {
                                                            if (("" + path_folder + name_split[0]).equals(((file) albumActivity.mItemcarface_obj.get(n)).sc_page)) {
                                                                booelan = true;
                                                            }
                                                        }
                                                    }
                                                    if (!(booelan)) {
                                                        file newFile = new file(name_split[0], path, "" + path_folder + name_split[0], currentSection);
                                                        albumActivity.mItemcarface_obj.add(newFile);
                                                    }
                                                    for(int n = 0;n< albumActivity.mItemcarface_obj.size();n++) {
                                                        if (albumActivity.mItemcarface_obj.get(n).isSection() == 0) {
                                                            if (("" + path_folder + name_split[0]).equals(((file) albumActivity.mItemcarface_obj.get(n)).sc_page)) {
                                                                ((file) albumActivity.mItemcarface_obj.get(n)).m_file_data.add(new file_data(path_folder,name, path,(HashMap) temp));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // Any non-folder entry belongs to the Video section, whose
                                    // header is built at the first such entry. path_folder is
                                    // reset because a folder pass may have changed it.
                                    path_folder = "record/";
                                    if(check_video == 0)
                                    {
                                        currentSection = new even("Video" , (String) temp.get("path"),albumActivity.getString(R.string.video));
                                        albumActivity.mItemcarface_obj.add(currentSection);
                                        check_video = 1;
                                    }
                                    String path = (String) temp.get("path");
                                    albumActivity.file_name.add(filename);
                                    // The root filesystem image is left out of the groups but is
                                    // still recorded in file_name. Here only names with an
                                    // underscore and .mp4 in the last part are grouped, under the
                                    // key "record/" plus the first part.
                                    if(!filename.equals("._rootfs.sqfs")) {
                                        String[] file_name = filename.split("_");
                                        if (file_name.length >= 2) {
                                            if (!file_name[0].equals(".") && file_name[file_name.length - 1].indexOf(".mp4") != -1) {
                                                boolean booelan = false;
                                                for(int i = 0;i< albumActivity.mItemcarface_obj.size();i++) {
                                                    if (albumActivity.mItemcarface_obj.get(i).isSection() == 0) {
                                                        if (("" + path_folder + file_name[0]).equals(((file) albumActivity.mItemcarface_obj.get(i)).sc_page)) {
                                                            booelan = true;
                                                        }
                                                    }
                                                }
                                                if (!(booelan)) {
                                                    file newFile = new file(file_name[0], path, "" + path_folder + file_name[0], currentSection);
                                                    albumActivity.mItemcarface_obj.add(newFile);
                                                }
                                                for(int i = 0;i< albumActivity.mItemcarface_obj.size();i++) {
                                                    if (albumActivity.mItemcarface_obj.get(i).isSection() == 0) {
                                                        if (("" + path_folder + file_name[0]).equals(((file) albumActivity.mItemcarface_obj.get(i)).sc_page)) {
                                                            ((file) albumActivity.mItemcarface_obj.get(i)).m_file_data.add(new file_data(path_folder, filename, path,(HashMap) temp));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                        // When the top level held no recordings, an empty Video header is still
                        // added, so later steps always find that section.
                        if(check_video == 0)
                        {
                            currentSection = new even("Video" , "test",albumActivity.getString(R.string.video));
                            albumActivity.mItemcarface_obj.add(currentSection);
                            check_video = 1;
                        }

                        // move the photo section and its entries to the end of the list
                        ArrayList<Integer> delete_index = new ArrayList<Integer>();
                        ArrayList<Itemcarface> copy_page = new ArrayList<Itemcarface>();
                        boolean mark_falg = false;
                        // Items from the Photo header up to, but not including, the Video header
                        // are collected. For example, [ent, e1, Photo, p1, Video, v1] becomes
                        // [ent, e1, Video, v1, Photo, p1]. If Video comes before Photo, the loop
                        // stops at Video before marking anything, and nothing moves.
                        for (int i = 0;i<albumActivity.mItemcarface_obj.size();++i){

                            if(albumActivity.mItemcarface_obj.get(i) instanceof even)
                            {
                                if((((even)albumActivity.mItemcarface_obj.get(i)).name).equals("Photo"))
                                    mark_falg = true;

                                if((((even)albumActivity.mItemcarface_obj.get(i)).name).equals("Video"))
                                    break;
                            }
                            if(mark_falg)
                            {
                                copy_page.add(albumActivity.mItemcarface_obj.get(i));
                                delete_index.add(i);
                            }
                        }
                        // Removal runs from the highest stored index down, so each index still
                        // left in the list points at the same item.
                        for(int i = delete_index.size()-1 ;i >= 0;--i){
                            albumActivity.mItemcarface_obj.remove((int)delete_index.get(i));
                        }

                        for (Itemcarface item : copy_page) {
                            albumActivity.mItemcarface_obj.add(item);
                        }

                        // newest entries first within each section
                        ArrayList<Itemcarface> outFile = new ArrayList<Itemcarface>();

                        ArrayList<Itemcarface> fate = new ArrayList<Itemcarface>();
                        // For each header, the following file items are gathered, each item's
                        // m_file_data is reversed, and the items themselves are emitted in reverse
                        // order. For example, [Video, v1, v2] becomes [Video, v2, v1].
                        for (int i = 0; i < albumActivity.mItemcarface_obj.size(); ++i){
                            if (albumActivity.mItemcarface_obj.get(i) instanceof even){
                                outFile.add(albumActivity.mItemcarface_obj.get(i));

                                fate = new ArrayList<Itemcarface>();
                                // A header in the last position has nothing after it and is
                                // emitted alone.
                                if (i+1 == albumActivity.mItemcarface_obj.size()){
                                    break;
                                }
                                // The inner loop advances i onto the next header, or stops at the
                                // last index. The --i below steps back so that the for loop's ++i
                                // lands on that header again.
                                while (albumActivity.mItemcarface_obj.get(++i) instanceof file){
                                    Collections.reverse(((file) albumActivity.mItemcarface_obj.get(i)).m_file_data);
                                    fate.add(albumActivity.mItemcarface_obj.get(i));
                                    if (i+1 == albumActivity.mItemcarface_obj.size()){
                                        break;
                                    }
                                }
                                Collections.reverse(fate);
                                --i;
                                for (Itemcarface item : fate) {
                                    outFile.add(item);
                                }
                            }
                        }

                        int even_count = 0;
                        // Each header followed directly by another header, or standing at the end,
                        // gets a message item. Example: in [ent, Video, v1, Photo], a no-videos
                        // item goes after ent, and because Photo is the third header and the last
                        // item, a no-photos item is appended.
                        for (int i = 0;i<outFile.size();++i){

                            if(outFile.get(i) instanceof even){
                                ++even_count;
                                if (outFile.size() > i+1){
                                    if (!(outFile.get(i + 1) instanceof file)) {
                                        if(even_count <2){
                                            outFile.add(i + 1, new file(albumActivity.getString(R.string.no_videos), (even) outFile.get(i)));
                                        }
                                        else{
                                            outFile.add(i + 1, new file(albumActivity.getString(R.string.no_videos), (even) outFile.get(i)));
                                        }
                                    }
                                }
                                else{

                                    if(even_count <2){
                                        outFile.add(i + 1, new file(albumActivity.getString(R.string.no_videos), (even) outFile.get(i)));
                                    }
                                    else{
                                        outFile.add(new file(albumActivity.getString(R.string.no_photos), (even) outFile.get(i)));
                                    }
                                }
                            }
                        }

                        // The rebuilt list replaces the album's list object before the adapter is
                        // told, on the UI thread, to redraw.
                        albumActivity.mItemcarface_obj = outFile;

                        albumActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                albumActivity.mAdapter.notifyDataSetChanged();
                            }
                        });

                        // Hands every name seen on the camera in this pass to the album's file
                        // manager.
                        albumActivity.m_filemanage.deletfile(albumActivity.file_name);
                        // Once the list is ready, the search and loading indicators are hidden and
                        // serch_close is reset to false.
                        albumActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                albumActivity.loading3.setVisibility(View.GONE);
                                albumActivity.loadingAnimation3.stop();
                                albumActivity.searching.setVisibility(View.GONE);
                                albumActivity.serch_close = false;
                                System.out.println("222222  serch_close "+albumActivity.serch_close );
                            }
                        });
                    }
                    break;


                case getsetting_flag2:

                    // This command takes its argument from the front of argumentQueue, like
                    // callplayer_flag.
                    Activity album_var = (Activity) argumentQueue.remove(0);


                    // One reconnect is tried when the session check fails. If it still fails, the
                    // screen's callbackfunction is called on this worker thread, and the settings
                    // are then requested anyway.
                    HashMap<String, Object> getSessionHolder = ((ExampleApplication) album_var.getApplication()).mCamera.sessionHolder();
                    if (!getSessionHolder.get("errorCode").equals(0)) {
                        ((ExampleApplication) album_var.getApplication()).mCamera.connect(MainActivity2.IP_ADDRESS, true);
                    }
                    getSessionHolder = ((ExampleApplication) album_var.getApplication()).mCamera.sessionHolder();
                    if (!getSessionHolder.get("errorCode").equals(0)) {
                        // Only VidoSettingActivity, SystemSettingActivity and
                        // CameraSettingActivity get a callback; any other activity passed in
                        // receives none.
                        if(album_var instanceof VidoSettingActivity)
                            ((VidoSettingActivity)album_var).callbackfunction();
                        if(album_var instanceof SystemSettingActivity)
                            ((SystemSettingActivity)album_var).callbackfunction();
                        if(album_var instanceof CameraSettingActivity)
                            ((CameraSettingActivity)album_var).callbackfunction();
                    }
                    // The settings are stored on settingActivity, not on album_var, so the
                    // settings screen must already be registered through addactivity. The callback
                    // is then posted to the given screen's UI thread.
                    settingActivity.getSettingsList = ((ExampleApplication) settingActivity.getApplication()).mCamera.getSettingsList();
                    album_var.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(album_var instanceof VidoSettingActivity)
                                ((VidoSettingActivity)album_var).callbackfunction();
                            if(album_var instanceof SystemSettingActivity)
                                ((SystemSettingActivity)album_var).callbackfunction();
                            if(album_var instanceof CameraSettingActivity)
                                ((CameraSettingActivity)album_var).callbackfunction();
                        }
                    });
                    break;
                case getsetting_flag:
                    // Makes the same single reconnect attempt. If the session still fails, the
                    // camera is disconnected and the settings screen is finished, and the settings
                    // list is requested regardless.
                    HashMap<String, Object> getSessionHolder2 = ((ExampleApplication) settingActivity.getApplication()).mCamera.sessionHolder();
                    if (!getSessionHolder2.get("errorCode").equals(0)) {
                        ((ExampleApplication) settingActivity.getApplication()).mCamera.connect(MainActivity2.IP_ADDRESS, true);
                    }
                    getSessionHolder2 = ((ExampleApplication) settingActivity.getApplication()).mCamera.sessionHolder();
                    if (!getSessionHolder2.get("errorCode").equals(0)) {
                        ((ExampleApplication) settingActivity.getApplication()).mCamera.disconnect();
                        settingActivity.finish();
                    }
                    settingActivity.getSettingsList = ((ExampleApplication) settingActivity.getApplication()).mCamera.getSettingsList();

                    break;
                case file_del_falg: {

                    // The loading indicator is shown before the session check, so it stays up
                    // while the command waits for a retry.
                    albumActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            albumActivity.loading.setVisibility(View.VISIBLE);
                            albumActivity.loadingAnimation2.start();
                        }
                    });


                    HashMap<String, Object> getSessionHolder5 = ((ExampleApplication) albumActivity.getApplication()).mCamera.sessionHolder();

                    if (!getSessionHolder5.get("errorCode").equals(0)) {
                        connect_try();
                        commandQueue.add(file_del_falg);
                        Log.i(mainActivity.TAG, "notify   8");
                        synchronized(this){
                            notify();
                        }
                        break;}


                            // The argument, an index into videoAdapter.m_file_data, is taken only
                            // after the session check passes, so a retried command still finds it
                            // at the front of argumentQueue.
                            int place = (int)argumentQueue.remove(0);
                            // A path containing ".mp4" is deleted as given. Any other path is
                            // joined with real_name, so "/a/" and "p1.jpg" give "/a/p1.jpg".
                            if (albumActivity.videoAdapter.m_file_data.get(place).file_value.get("path").contains(".mp4"))
                            {
                                ((ExampleApplication) albumActivity.getApplication()).mCamera.deleteFile(albumActivity.videoAdapter.m_file_data.get(place).file_value.get("path"));

                            }
                            else{
                                String delfiles = albumActivity.videoAdapter.m_file_data.get(place).file_value.get("path")+albumActivity.videoAdapter.m_file_data.get(place).real_name;
                                ((ExampleApplication) albumActivity.getApplication()).mCamera.deleteFile(delfiles);

                            }

                            // The entry is removed from the local list whatever deleteFile
                            // answered.
                            albumActivity.videoAdapter.m_file_data.remove(place);
                    albumActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                albumActivity.videoAdapter.notifyDataSetChanged();
                                // While loag_falg is set, the loading indicator stays visible.
                                if(!albumActivity.loag_falg)
                                {
                                    albumActivity.loading.setVisibility(View.GONE);
                                    albumActivity.loadingAnimation2.stop();
                                }
                                // When the last entry of an open group is deleted while MENU_FLAG
                                // is 2, the view returns to the top-level list, with MENU_FLAG
                                // ending at 0. Items marked isdelete are then removed from the
                                // album data.
                                if(albumActivity.videoAdapter.m_file_data.size() == 0 && AlbumActivity.MENU_FLAG ==  2 )
                                {
                                    AlbumActivity.MENU_FLAG = 1;
                                    albumActivity.videoPager.setVisibility(View.GONE);
                                    albumActivity.recyclerView2.setVisibility(View.VISIBLE);
                                    albumActivity.title_value.setText(albumActivity.now_pagename);

                                    albumActivity.videoPager.smoothScrollToPosition(0);
                                    albumActivity.recyclerView2.smoothScrollToPosition(0);
                                    albumActivity.play_keep.set(true);
                                    if(!albumActivity.loag_falg)
                                    {
                                        albumActivity.loading.setVisibility(View.GONE);
                                        albumActivity.loadingAnimation2.stop();
                                    }

                                    AlbumActivity.MENU_FLAG = 0;
                                    albumActivity.recyclerView2.setVisibility(View.GONE);
                                    albumActivity.recyclerView.setVisibility(View.VISIBLE);
                                    albumActivity.recyclerView2.smoothScrollToPosition(0);
                                    albumActivity.recyclerView.smoothScrollToPosition(0);
                                    albumActivity.albumlayout.setVisibility(View.VISIBLE);
                                    albumActivity.albumlayout2.setVisibility(View.GONE);

                                    for(int value = 0;value < albumActivity.m_file_data.size();value++)
                                    {
                                        if(albumActivity.m_file_data.get(value).isdelete)
                                        {
                                            albumActivity.m_file_data.remove(value);
                                        }
                                    }
                                    ArrayList<Integer> delete_index_sub = new ArrayList<Integer>();
                                    for(int m_size = 0;m_size < AlbumActivity.m_AlbumActivity.mItemcarface_obj.size();m_size++)
                                    {

                                        if(AlbumActivity.m_AlbumActivity.mItemcarface_obj.get(m_size) instanceof file)
                                        {
                                            delete_index_sub = new ArrayList<Integer>();
                                            System.out.println("dddddddd "+((file)AlbumActivity.m_AlbumActivity.mItemcarface_obj.get(m_size)).m_file_data.size() + " dd "+m_size);
                                            for(int m_size_sub = 0;m_size_sub < ((file)AlbumActivity.m_AlbumActivity.mItemcarface_obj.get(m_size)).m_file_data.size();m_size_sub++)
                                            {
                                                if(((file)AlbumActivity.m_AlbumActivity.mItemcarface_obj.get(m_size)).m_file_data.get(m_size_sub).isdelete)
                                                {

                                                    delete_index_sub.add(m_size_sub);
                                                }
                                            }
                                            // Indices are removed from last to first, so each
                                            // earlier stored index stays valid.
                                            for(int m = delete_index_sub.size() - 1;m>=0;m--)
                                            {
                                                ((file)AlbumActivity.m_AlbumActivity.mItemcarface_obj.get(m_size)).m_file_data.remove((int)delete_index_sub.get(m));
                                            }

                                        }
                                    }
                                    // Groups left without entries are removed, except message
                                    // items that have ismessage set.
                                    for(int value_falg = 0;value_falg < albumActivity.mItemcarface_obj.size();value_falg++)
                                    {
                                        if((albumActivity.mItemcarface_obj.get(value_falg) instanceof  file))
                                        {

                                            if((((file)albumActivity.mItemcarface_obj.get(value_falg))).m_file_data.size() == 0)
                                            {
                                                if(!((file)albumActivity.mItemcarface_obj.get(value_falg)).ismessage)
                                                {
                                                    albumActivity.mItemcarface_obj.remove(value_falg);

                                                }
                                            }
                                        }
                                    }



                                    int even_count = 0;
                                    // Repeats the message-item pass from file_list_falg, so
                                    // sections emptied by the deletion show their no-videos or
                                    // no-photos row again.
                                    for (int i = 0;i<albumActivity.mItemcarface_obj.size();++i){

                                        if(albumActivity.mItemcarface_obj.get(i) instanceof even){
                                            ++even_count;
                                            if (albumActivity.mItemcarface_obj.size() > i+1){
                                                if (!(albumActivity.mItemcarface_obj.get(i + 1) instanceof file)) {
                                                    if(even_count <2){
                                                        albumActivity.mItemcarface_obj.add(i + 1, new file(albumActivity.getResources().getString(R.string.no_videos), (even) albumActivity.mItemcarface_obj.get(i)));
                                                    }
                                                    else{
                                                        albumActivity.mItemcarface_obj.add(i + 1, new file(albumActivity.getResources().getString(R.string.no_videos), (even) albumActivity.mItemcarface_obj.get(i)));
                                                    }
                                                }
                                            }
                                            else{
                                                if(even_count <2){
                                                    albumActivity.mItemcarface_obj.add(i + 1, new file(albumActivity.getResources().getString(R.string.no_videos), (even) albumActivity.mItemcarface_obj.get(i)));
                                                }
                                                else{
                                                    albumActivity.mItemcarface_obj.add(new file(albumActivity.getResources().getString(R.string.no_photos), (even) albumActivity.mItemcarface_obj.get(i)));
                                                }
                                            }
                                        }
                                    }

                                    System.out.println("fdsdffdsdfd"+albumActivity.mItemcarface_obj);
                                    albumActivity.mAdapter.notifyDataSetChanged();
                                }
                           }
                   });

                    break;
                }
                case dissconnect:
                    // Closes the camera session through the main screen's application object.
                    HashMap<String, Object> result7 = ((ExampleApplication) mainActivity.getApplication()).mCamera.disconnect();
                    break;
            }
        }
    }

    
        /**
         * Queues a command together with its argument, then takes the lock only to notify the
         * worker. The argument is appended even for codes that read none, which would shift the
         * argument the next reading command receives, so use this form only for callplayer_flag,
         * getsetting_flag2 and file_del_falg.
         */
        public void touch_trigger(int command, Object data) {
          commandQueue.add(command);
          argumentQueue.add(data);
          Log.i(mainActivity.TAG, "notify   " + command);
          synchronized(this){
            notify();
          }
        }  
    
        /**
         * Queues only the code and wakes the worker; activity and net are not stored, so this form
         * suits commands that read no argument.
         */
        public void touch_trigger(int command, Activity activity, int net) {
          commandQueue.add(command);
          Log.i(mainActivity.TAG, "notify   " + command);
          synchronized(this){
            notify();
          }
        }
    
        /**
         * Queues a code without an argument and wakes the worker. The HTTP callbacks use this form
         * to re-queue network and version checks.
         */
        public void touch_trigger(int command ) {
           commandQueue.add(command);
           synchronized(this){
              notify();}
        }

        /**
         * Compares two version strings split on '-' or '.', part by part as numbers, with a
         * missing part counting as 0; it returns -1, 0 or 1. "1.2" against "1.2.0" gives 0, and
         * "1.2.10" against "1.2.9" gives 1 since 10 > 9. "2.0-beta" against "2.0" gives 0, because
         * the non-numeric part counts as 0.
         */
        private static int compareVersions(String left, String right) {
            String[] a = left.split("-|\\.");
            String[] b = right.split("-|\\.");
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                long x = i < a.length ? versionPart(a[i]) : 0;
                long y = i < b.length ? versionPart(b[i]) : 0;
                if (x != y) return x < y ? -1 : 1;
            }
            return 0;
        }

        /**
         * Keeps the leading digits of a part by deleting everything from the first non-digit
         * onward: "12rc3" gives 12, and "rc3" leaves "" and so 0. A part with more than 19 digits
         * would exceed a long and throw NumberFormatException.
         */
        private static long versionPart(String part) {
            String digits = part.replaceAll("\\D.*$", "");
            return digits.isEmpty() ? 0 : Long.parseLong(digits);
        }

        public  void connect_try(){

          }

}
