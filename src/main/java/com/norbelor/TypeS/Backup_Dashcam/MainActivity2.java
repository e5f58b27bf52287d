/*
 * Drives the camera's main screen. onResume reinitialises an open session, opens a session over a
 * camera Wi-Fi the phone is already on, or schedules wifiScanTask. Scan results and list picks
 * lead to connectWifi, which joins the network and then calls connect; connect opens the session
 * on a worker thread and runs InitCameraTask. Blocking camera calls run on new threads through
 * runOnWorkThread and post their UI changes back with runOnUiThread. Other commands are queued by
 * flag on the application's retrycmd and Networkthread, and static fields such as this_obj_value
 * let those helpers reach the current screen.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.command.InitCameraTask;
import app.command.MainSwipeListener;
import app.command.MuteIconTask;
import app.command.ViewModeTask;
import app.command.WifiScanTask;

import com.norbelor.TypeS.Backup_Dashcam.utils.GlobalVars;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.MainActivity;
import com.norbelor.TypeS.R;
import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.fncamera.FNRemoteCamera;
import com.zenlavik.fncamera.FNRemoteDiscovery;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.zenlavik.player.fnplayerlib.FN360Player.FNVRVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The dash camera's main screen: joins the camera's Wi-Fi, opens the camera session, shows the
 * live view and holds the record, photo/video, mute and display-mode controls and the ways into
 * the album and the settings. The numbered work runs on retrycmd (ExampleApplication.m_retrycmd).
 */
public class MainActivity2 extends AppCompatActivity {
    public String TAG = "Type_S_Drive";
    public String logPrefix = "MainActivity2 - ";

    /** The camera's address; every camera link (control, live view, album, SMB) reads it. */
    public static String IP_ADDRESS = "192.168.1.1";
    public static String dashCamWifiSSID = "TYPE_S_360_Cam_";
    /**
     * Set in onCreate and onResume. onDestroy clears it only if it still points at this instance,
     * so an older screen's teardown does not clear a newer one.
     */
    public static MainActivity2 this_obj_value;
    /**
     * startRecordingAnimation sets both flags to the same value.
     */
    public static AtomicBoolean nowRecording = new AtomicBoolean(false);
    public static AtomicBoolean isRecording = new AtomicBoolean(false);
    public static WifiManager wifiManager;
    /**
     * Id of the camera network last added or enabled on the pre-Android-10 path;
     * disconnectCameraAndWifi removes it.
     */
    public static int networkId;
    public static ConnectivityManager connectivityManager;
    public static FNRemoteDiscovery mCameraDiscovery;

    /** retrycmd 10 scans only while SSID_NAME holds this value. */
    public static final String NO_SSID = "XXXXXXXXXXXXXXXXXXXXX";
    /**
     * Reset to NO_SSID after a failed connect, a disconnect or onDisconnected, so a later scan may
     * pick a network again.
     */
    public String SSID_NAME = NO_SSID;
    /**
     * The SSID the user picked from the list; cleared on disconnect.
     */
    public String point_ssid = "";
    /**
     * SSID of the network the session was opened over, without quotes.
     */
    public String connect_ssid = "";
    /**
     * typeMode ("video"/"photo") and muteMode ("on"/"off") hold the camera's last accepted values,
     * and the toggles send the opposite value.
     */
    public String typeMode = "";
    public String muteMode = "";
    /**
     * The display mode now shown; a tapped mode button is compared with it.
     */
    public String now_mode = "";
    public boolean upordown_flag;
    public boolean resumeRecording;
    public boolean ota_falg;
    public int isshare;
    public AtomicBoolean isconnect = new AtomicBoolean(false);
    public AtomicBoolean card_status = new AtomicBoolean(false);
    public AtomicBoolean justintent = new AtomicBoolean(false);
    public AtomicBoolean hsamutwifi = new AtomicBoolean(false);
    public AtomicBoolean isshow = new AtomicBoolean(false);
    /**
     * True while the display-mode panel is slid open, and the back key closes the panel first.
     */
    public AtomicBoolean sild_open = new AtomicBoolean(false);
    public AtomicInteger ssidCount = new AtomicInteger(0);
    /** Seconds to wait before looking for the camera's Wi-Fi again (set after a disconnect or an update). */
    public AtomicInteger enter_passwd_sec = new AtomicInteger(0);
    /**
     * Maps an SSID without quotes to its password; filled from preferences in onCreate.
     */
    public HashMap<String, String> ssid_map = new HashMap<>();
    public List<ScanResult> scanResults;
    public int resultSize;
    /**
     * recordSeconds is the record time shown on screen. cycleSeconds is the loop length in seconds
     * (0 when off or unreadable), and the timer wraps at it.
     */
    public int recordSeconds, cycleSeconds;

    public ProgressDialog progressDialog;
    public FNVRVideoView playerView;
    public FrameLayout belriNoVideoViewLayout;
    public View root2, multiSSIDView, displayModeLayout, displaySlider;
    public View muteLayout, recordLayout, photoShutterLayout, cameraModeLayout, settingLayout, fileLayout;
    public ImageView wifiIconImage, cameraModeIcon, muteIcon, settingIcon, fileIcon, recordIcon;
    public TextView messageText, notConnectText, record_time_text;
    public ListView multiSSIDList;
    public View btn180, btn360, btn360vr, fisheyeButton, sphereButton, twoIn1Button, threeIn1Button, fourIn1Button;
    public View btn180Layout, btn360Layout, btn360vrLayout, fisheyeLayout, sphereLayout, twoIn1Layout, threeIn1Layout, fourIn1Layout;
    public Animation displayModeLayoutSlideLeft, displayModeLayoutSlideRight;
    /**
     * Created on the thread that builds the activity, so it posts to the main looper. It runs
     * wifiScanTask, the record timer and the delayed Wi-Fi check, and onDestroy clears it.
     */
    public Handler handler = new Handler();
    public WifiScanReceiver wifiScanReceiver;
    /**
     * One shared instance, so removeCallbacks can drop a pending post before a new one is made.
     */
    public WifiScanTask wifiScanTask = new WifiScanTask(this);
    public ConnectivityManager.NetworkCallback networkCallback;

    /** Reads the loop-recording length ("off", "3 min", "90 sec") so the record timer restarts with each clip. */
    public static void readCyclicSetting(MainActivity2 activity) {
        HashMap<String, Object> result = ((ExampleApplication) activity.getApplication()).mCamera.getSetting("video_cyclic");
        // Reset first, so a failed read leaves the loop off rather than keeping an old value.
        activity.cycleSeconds = 0;
        if (result != null && result.get("errorCode").equals(0)) {
            String cyclic = String.valueOf(result.get("param"));
            // Strips every non-digit: "3 min" becomes "3", "90 sec" becomes "90", and "off"
            // becomes empty, which leaves the loop at 0.
            String number = cyclic.replaceAll("[^0-9]", "");
            if (!number.isEmpty()) {
                // "3 min" gives 3 × 60 = 180 seconds; "90 sec" has no "min" and gives 90.
                activity.cycleSeconds = Integer.parseInt(number) * (cyclic.contains("min") ? 60 : 1);
            }
        }
    }

    /** Takes the camera's elapsed recording time as the record timer's start. */
    public static void readRecordTime(MainActivity2 activity) {
        HashMap<String, Object> result = ((ExampleApplication) activity.getApplication()).mCamera.getRecordTime();
        // Reset first, so a failed read starts the timer at 0.
        activity.recordSeconds = 0;
        if (result != null && result.get("errorCode").equals(0)) {
            activity.recordSeconds = Integer.parseInt(String.valueOf(result.get("param")));
            // Needs readCyclicSetting to have run first. Example: 400 seconds elapsed with a
            // 180-second loop starts the timer at 400 % 180 = 40, the time into the current clip.
            if (activity.cycleSeconds > 0) {
                activity.recordSeconds = activity.recordSeconds % activity.cycleSeconds;
            }
        }
    }

    /** True when the camera's clock ("yyyy-MM-dd HH:mm:ss") is more than a minute off the phone's. */
    public static boolean isClockOff(String cameraClock) {
        try {
            // String.valueOf turns a null clock into the text "null", which fails to parse, so
            // null counts as off. The parsed time is read in the phone's default time zone.
            Date clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(String.valueOf(cameraClock));
            // The gap counts in either direction: 61 seconds ahead or behind is off, 59 seconds is
            // not.
            return Math.abs(clock.getTime() - System.currentTimeMillis()) > 60 * 1000;
        } catch (ParseException e) {
            // Text that cannot be parsed counts as off, so the clock gets set rather than kept.
            return true;
        }
    }

    /** Sets the camera's clock to the phone's when it is off. */
    public static void syncCameraClock(MainActivity2 activity, String cameraClock) {
        if (isClockOff(cameraClock)) {
            // The phone's local time, written in the same pattern the camera reports.
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
            HashMap<String, Object> result = ((ExampleApplication) activity.getApplication()).mCamera.setSetting("camera_clock", now);
            Log.i(activity.TAG, activity.logPrefix + "syncCameraClock -> " + now + " " + result);
        }
    }

    /**
     * The camera takes a new clock only while not recording: when its clock is off, recording is
     * stopped, the clock set and recording started again here, and it answers true. False: the
     * clock is right and the caller goes on with recording itself.
     */
    public boolean syncRecordTimestamp(String cameraClock) {
        if (!isClockOff(cameraClock)) {
            return false;
        }
        FNRemoteCamera camera = ((ExampleApplication) getApplication()).mCamera;
        camera.stopRecord();
        syncCameraClock(this, cameraClock);
        // startRecord's errorCode decides the icon; if the start fails, the screen shows not
        // recording.
        boolean started = camera.startRecord().get("errorCode").equals(0);
        if (started) {
            // Loop length first, because readRecordTime wraps the elapsed time by cycleSeconds.
            readCyclicSetting(this);
            readRecordTime(this);
        }
        startRecordingAnimation(started);
        return true;
    }

    public final void runOnWorkThread(Runnable r) {
        // Each call starts a new thread, so two such tasks run in no fixed order.
        new Thread(r).start();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while the live view is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.main2);
        this_obj_value = this;
        File filesDir = getExternalFilesDir(null);
        // Root for downloaded files: the app's external files directory, or internal storage when
        // getExternalFilesDir returns null.
        GlobalVars.default_storage_root_path = (filesDir != null ? filesDir : getFilesDir()).getAbsolutePath();
        ExampleApplication app = (ExampleApplication) getApplication();
        // Registers this screen with the application's retrycmd and Networkthread so their
        // flag-triggered work can reach it.
        app.m_retrycmd.addactivity(this);
        app.m_Networkthread.addactivity(this);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mCameraDiscovery = FNRemoteDiscovery.getInstance(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        root2 = findViewById(R.id.root2);
        belriNoVideoViewLayout = findViewById(R.id.belriNoVideoViewLayout);
        wifiIconImage = findViewById(R.id.wifiIconImage);
        messageText = findViewById(R.id.messageText);
        notConnectText = findViewById(R.id.notConnectText);
        record_time_text = findViewById(R.id.record_time_text);
        multiSSIDView = findViewById(R.id.multiSSIDView);
        multiSSIDList = findViewById(R.id.multiSSIDList);
        muteLayout = findViewById(R.id.muteLayout);
        muteIcon = findViewById(R.id.muteIcon);
        recordLayout = findViewById(R.id.recordLayout);
        recordIcon = findViewById(R.id.recordIcon);
        photoShutterLayout = findViewById(R.id.photoShutterLayout);
        cameraModeLayout = findViewById(R.id.cameraModeLayout);
        cameraModeIcon = findViewById(R.id.cameraModeIcon);
        settingLayout = findViewById(R.id.settingLayout);
        settingIcon = findViewById(R.id.settingIcon);
        fileLayout = findViewById(R.id.fileLayout);
        fileIcon = findViewById(R.id.fileIcon);
        displaySlider = findViewById(R.id.displaySlider);
        displayModeLayout = findViewById(R.id.displayModeLayout);
        btn180 = findViewById(R.id.btn180);
        btn360 = findViewById(R.id.btn360);
        btn360vr = findViewById(R.id.btn360vr);
        fisheyeButton = findViewById(R.id.fisheyeButton);
        sphereButton = findViewById(R.id.sphereButton);
        twoIn1Button = findViewById(R.id.twoIn1Button);
        threeIn1Button = findViewById(R.id.threeIn1Button);
        fourIn1Button = findViewById(R.id.fourIn1Button);
        btn180Layout = findViewById(R.id.btn180Layout);
        btn360Layout = findViewById(R.id.btn360Layout);
        btn360vrLayout = findViewById(R.id.btn360vrLayout);
        fisheyeLayout = findViewById(R.id.fisheyeLayout);
        sphereLayout = findViewById(R.id.sphereLayout);
        twoIn1Layout = findViewById(R.id.twoIn1Layout);
        threeIn1Layout = findViewById(R.id.threeIn1Layout);
        fourIn1Layout = findViewById(R.id.fourIn1Layout);
        displayModeLayoutSlideLeft = AnimationUtils.loadAnimation(this, R.anim.main2_slide_left);
        displayModeLayoutSlideRight = AnimationUtils.loadAnimation(this, R.anim.main2_slide_right);

        // All of these go to clickListener, which dispatches on the view id; the eight mode
        // layouts reach its last branch and must carry their mode as a tag.
        View[] clickable = {muteLayout, recordLayout, photoShutterLayout, cameraModeLayout, settingLayout, fileLayout,
                displaySlider, btn180Layout, btn360Layout, btn360vrLayout, fisheyeLayout, sphereLayout, twoIn1Layout,
                threeIn1Layout, fourIn1Layout};
        for (View view : clickable) {
            view.setOnClickListener(clickListener);
        }
        multiSSIDList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String ssid = (String) parent.getItemAtPosition(position);
                multiSSIDView.setVisibility(View.INVISIBLE);
                isshow.set(false);
                hsamutwifi.set(false);
                point_ssid = ssid;
                SSID_NAME = ssid;
                // Before Android 10 the network must be added first, and -1 from addNetwork stops
                // the join. From Android 10 the join goes through a NetworkRequest, so it goes
                // ahead whatever the add returned.
                if (createWifiConfiguration(ssid) != -1 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    connectWifi(ssid);
            }
        });

        // Wi-Fi passwords the camera was given (retrycmd 12) are kept as JSON under "SSID".
        String ssidInfo = getSharedPreferences("ssid_info", MODE_PRIVATE).getString("SSID", "");
        try {
            // An empty or invalid string throws JSONException and leaves ssid_map empty, so
            // wifiPassword falls back to its default.
            JSONObject jsonObject = new JSONObject(ssidInfo);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                ssid_map.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            Log.i(TAG, logPrefix + "onCreate -> no saved ssid_info");
        }
        // Starts with the overlays shown and the controls disabled until a session opens.
        showConnected(false);
        wifiScanReceiver = new WifiScanReceiver();
        // Scan-result broadcasts keep the scanning going while not connected; the receiver is
        // unregistered in onDestroy.
        registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    public void onResume() {
        super.onResume();
        this_obj_value = this;
        ExampleApplication app = (ExampleApplication) getApplication();
        // Registered again on each resume so disconnect notices reach this screen.
        app.mCamera.setRemoteCameraListener(remoteCameraListener);
        // ota_falg is cleared before use, so the reset happens once per update.
        if (ota_falg) {
            // the camera restarts after a firmware update: its session and Wi-Fi are gone
            ota_falg = false;
            isconnect.set(false);
            SSID_NAME = NO_SSID;
        }
        if (isconnect.get()) {
            // back from the album or the settings: the camera's state may have changed there
            runOnWorkThread(new InitCameraTask(this));
        } else {
            showConnected(false);
            if (!wifiManager.isWifiEnabled()) {
                // Wi-Fi is switched on if it is off, so the scan and join can run.
                wifiManager.setWifiEnabled(true);
            }
            // The phone is already on a network whose SSID contains the camera prefix, so scanning
            // is skipped and the session is opened.
            if (getCurrentWifiSSID().contains(dashCamWifiSSID)) {
                connect();
            } else {
                // enter_passwd_sec is read and reset to 0 in one step, so the wait applies to one
                // resume only; a value of 5 gives a 5000 ms delay.
                handler.postDelayed(wifiScanTask, enter_passwd_sec.getAndSet(0) * 1000L);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops every pending post (scan task, record timer, delayed Wi-Fi check) so none runs
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; it is caught so the teardown goes on.
            unregisterReceiver(wifiScanReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, logPrefix + "onDestroy -> wifiScanReceiver is already unregistered");
        }
        if (playerView != null) {
            playerView.stop();
        }
        if (this_obj_value == this) {
            this_obj_value = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press with the mode panel open only closes the panel and re-enables the
            // slider; the screen stays.
            if (sild_open.get()) {
                sild_open.set(false);
                setSliderMenuAnimation(displayModeLayoutSlideLeft);
                setSliderEnabled(true);
                return true;
            }
            // Leaving the camera screen: the launcher stays on its tiles next time.
            if (MainActivity.lastProductSelectDatabase != null) {
                MainActivity.lastProductSelectDatabase.updateLastProductSelect(MainActivity.PRODUCT_SELECT_NONE);
            }
            ((ExampleApplication) getApplication()).m_retrycmd.touch_trigger(retrycmd.closer);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final ExampleApplication app = (ExampleApplication) getApplication();
            int id = view.getId();
            if (id == R.id.recordLayout) {
                // Starting and stopping recording is left to retrycmd's callRecord_flag work.
                app.m_retrycmd.touch_trigger(retrycmd.callRecord_flag);
            } else if (id == R.id.fileLayout) {
                app.m_retrycmd.touch_trigger(retrycmd.callfile_flag);
                // The album and the settings open right after their flag is queued, and onResume
                // reinitialises the session on return.
                startActivity(new Intent(MainActivity2.this, AlbumActivity.class));
            } else if (id == R.id.settingLayout) {
                app.m_retrycmd.touch_trigger(retrycmd.setting_flag);
                startActivity(new Intent(MainActivity2.this, SettingActivity2.class));
            } else if (id == R.id.cameraModeLayout) {
                // Any typeMode other than "video", including the empty value before init, requests
                // "video".
                final String mode = typeMode.equals("video") ? "photo" : "video";
                changeSetting("mode", mode);
            } else if (id == R.id.muteLayout) {
                // Likewise, any muteMode other than "on" requests "on".
                changeSetting("video_audio", muteMode.equals("on") ? "off" : "on");
            } else if (id == R.id.photoShutterLayout) {
                runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        // takePhoto blocks, so it runs on a worker thread, and only the toast goes
                        // back to the UI thread.
                        final HashMap<String, Object> result = app.mCamera.takePhoto();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(result.get("errorCode").equals(0) ? R.string.main2_photo_taken : R.string.fail_message));
                            }
                        });
                    }
                });
            } else if (id == R.id.displaySlider) {
                sild_open.set(true);
                setSliderEnabled(false);
                setSliderMenuAnimation(displayModeLayoutSlideRight);
                // While the panel is open, root2 gets a MainSwipeListener for this screen.
                root2.setOnTouchListener(new MainSwipeListener(MainActivity2.this, MainActivity2.this, true));
            } else {
                // Mode buttons carry their mode in the view tag; a null tag, or the mode already
                // shown, does nothing.
                String mode = (String) view.getTag();
                if (mode != null && !mode.equals(now_mode)) {
                    // retrycmd 1: set the camera's display mode, then restart the live view with
                    // it (or with the old one if the camera refuses)
                    new PanelToggle(MainActivity2.this, false).run();
                    progressDialog.show();
                    // The arguments are the setting key, the new mode and the current mode to fall
                    // back on.
                    app.m_retrycmd.touch_trigger(retrycmd.callplayer_flag, new String[]{"video_fisheye_mode", mode, now_mode});
                }
            }
        }
    };

    /** Photo/video mode and mute: the camera's value changes first, then the icons. */
    public final void changeSetting(final String key, final String value) {
        // The record controls are disabled during the write and re-enabled at its end whatever the
        // result, so a second tap cannot start an overlapping write.
        new RecordControlsToggle(this, false).run();
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> result = ((ExampleApplication) getApplication()).mCamera.setSetting(key, value);
                if (result.get("errorCode").equals(0)) {
                    // Only the two keys from clickListener come here, so any key that is not
                    // "mode" is handled as mute.
                    if (key.equals("mode")) {
                        typeMode = value;
                        runOnUiThread(new ViewModeTask(MainActivity2.this, value));
                    } else {
                        muteMode = value;
                        runOnUiThread(new MuteIconTask(MainActivity2.this, value));
                    }
                } else {
                    // -13 gives camera_busy; any other error gives fail_message.
                    final int message = result.get("errorCode").equals(-13) ? R.string.camera_busy : R.string.fail_message;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(message));
                        }
                    });
                }
                runOnUiThread(new RecordControlsToggle(MainActivity2.this, true));
            }
        });
    }

    public void setSliderEnabled(boolean enabled) {
        displaySlider.setEnabled(enabled);
        // A disabled slider is dimmed to 60% opacity.
        displaySlider.setAlpha(enabled ? 1 : 0.6f);
    }

    public void setSliderMenuAnimation(Animation animation) {
        // The slide-left animation hides the panel and any other animation shows it; visibility is
        // set before the animation starts.
        displayModeLayout.setVisibility(animation == displayModeLayoutSlideLeft ? View.INVISIBLE : View.VISIBLE);
        displayModeLayout.startAnimation(animation);
    }

    /** Marks the display mode now shown (also after Networkthread rebuilt the player). */
    public void message_send(String mode) {
        now_mode = mode;
        View[] buttons = {btn180Layout, btn360Layout, btn360vrLayout, fisheyeLayout, sphereLayout, twoIn1Layout, threeIn1Layout, fourIn1Layout};
        for (View button : buttons) {
            // Selects the button whose tag equals mode and deselects the rest; an unknown mode
            // leaves none selected.
            button.setSelected(mode.equals(button.getTag()));
        }
    }

    /** Starts the live view in the given display mode; Networkthread retries until it plays. */
    public void playLiveStreaming(final String mode) {
        final ExampleApplication app = (ExampleApplication) getApplication();
        // playretry_break is cleared on the calling thread before the player is rebuilt on the UI
        // thread.
        app.m_Networkthread.playretry_break.set(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                new PanelToggle(MainActivity2.this, true).run();
                // The old player is stopped and removed before a new view is built, so each call
                // ends with one player in the layout.
                if (playerView != null)
                    playerView.stop();
                belriNoVideoViewLayout.removeAllViews();
                playerView = new FNVRVideoView(MainActivity2.this, 0);
                playerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                belriNoVideoViewLayout.addView(playerView, 0);
                playerView.setLiveDecoding(true);
                // Plays the camera's RTSP live stream (path live1.sdp) from IP_ADDRESS.
                playerView.play(Uri.parse("rtsp://" + IP_ADDRESS + "/live1.sdp"));
                playerView.getVRLibrary().switchInteractiveMode(MainActivity2.this, 2);
                playerView.getVRLibrary().switchProjectionMode(MainActivity2.this, 207);
                message_send(mode);
                app.m_Networkthread.touch_trigger(Networkthread.playertry_flag, mode);
            }
        });
    }

    public Runnable recordTimer = new Runnable() {
        @Override
        public void run() {
            // Shows mm:ss, then advances; at 125 it shows 02:05. Minutes are not capped, so 6000
            // shows 100:00.
            record_time_text.setText(String.format(Locale.ENGLISH, "%02d:%02d", recordSeconds / 60, recordSeconds % 60));
            recordSeconds++;
            // With a 180-second loop it shows 179, counts to 180 and wraps to 0, so the display
            // restarts with each clip.
            if (cycleSeconds > 0 && recordSeconds >= cycleSeconds)
                recordSeconds = 0;
            // Posts itself again each second until startRecordingAnimation or onDestroy removes
            // it.
            handler.postDelayed(this, 1000);
        }
    };

    /** Shows the recording state: a blinking record icon and the running record time, or "00:00". */
    public void startRecordingAnimation(final boolean start) {
        // The flags change at once on the caller's thread; the icon and timer change later on the
        // UI thread.
        nowRecording.set(start);
        isRecording.set(start);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any running timer is removed first, so two calls with true leave one timer, not
                // two.
                handler.removeCallbacks(recordTimer);
                recordIcon.setSelected(start);
                if (start) {
                    // Alpha goes from 1 to 0.2 over 500 ms and reverses without end, so the icon
                    // blinks once a second.
                    Animation blink = new AlphaAnimation(1, 0.2f);
                    blink.setDuration(500);
                    blink.setRepeatMode(Animation.REVERSE);
                    blink.setRepeatCount(Animation.INFINITE);
                    recordIcon.startAnimation(blink);
                    // Calling run directly shows the current time at once and schedules the next
                    // tick.
                    recordTimer.run();
                } else {
                    recordIcon.clearAnimation();
                    recordSeconds = 0;
                    record_time_text.setText("00:00");
                }
            }
        });
    }

    /** The live-view overlays: Wi-Fi icon and "not connected" until the camera's session is open. */
    public final void showConnected(boolean connected) {
        // One value hides the overlays when connected and shows them when not; this must run on
        // the UI thread.
        int overlay = connected ? View.INVISIBLE : View.VISIBLE;
        wifiIconImage.setVisibility(overlay);
        notConnectText.setVisibility(overlay);
        messageText.setVisibility(overlay);
        if (!connected)
            messageText.setText(getString(R.string.main2_searching));
        // The record controls and the mode panel are enabled only while connected.
        new RecordControlsToggle(this, connected).run();
        new PanelToggle(this, connected).run();
    }

    /** Opens the camera's session (unless one is open) and reads its state into the screen. */
    public void connect() {
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                ExampleApplication app = (ExampleApplication) getApplication();
                // sessionHolder is asked first, and only a non-zero code leads to a new
                // connection, whose result is kept in app.connect.
                HashMap<String, Object> result = app.mCamera.sessionHolder();
                if (!result.get("errorCode").equals(0)) {
                    result = app.mCamera.connect(IP_ADDRESS, true);
                    app.connect = result;
                }
                // The cast unboxes the code, so the map must hold an Integer under errorCode.
                final int errorCode = (int) result.get("errorCode");
                if (errorCode == 0) {
                    isconnect.set(true);
                    // The quotes that WifiInfo puts around the SSID are stripped.
                    connect_ssid = getCurrentWifiSSID().replace("\"", "");
                    app.mCamera.setRemoteCameraListener(remoteCameraListener);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showConnected(true);
                        }
                    });
                    // InitCameraTask runs on this worker thread after the UI post, so the screen
                    // may show connected before the camera's state is read.
                    new InitCameraTask(MainActivity2.this).run();
                } else {
                    Log.e(TAG, logPrefix + "connect -> errorCode:" + errorCode);
                    isconnect.set(false);
                    // a later scan may try again
                    SSID_NAME = NO_SSID;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showConnected(false);
                            // -7 and -34 each have their own message; any other code is shown
                            // inside main2_connect_fail.
                            if (errorCode == -7)
                                messageText.setText(getString(R.string.dashCam_liveView_device_busy_message));
                            else if (errorCode == -34)
                                messageText.setText(getString(R.string.dashCam_liveView_device_in_menu_message));
                            else
                                messageText.setText(getString(R.string.main2_connect_fail, errorCode));
                        }
                    });
                }
            }
        });
    }

    public String getCurrentWifiSSID() {
        // WifiInfo usually gives the SSID in double quotes, which is why callers strip or use
        // contains.
        return wifiManager.getConnectionInfo().getSSID();
    }

    public String wifiPassword(String ssid) {
        // Quotes are stripped so quoted and bare SSIDs find the same entry; an unknown SSID gets a
        // fixed default password.
        String password = ssid_map.get(ssid.replace("\"", ""));
        return password != null ? password : "12345678";
    }

    public int createWifiConfiguration(String ssid) {
        WifiConfiguration newConf = new WifiConfiguration();
        // WifiConfiguration needs the SSID and key wrapped in double quotes; existing quotes are
        // removed first so they are not doubled.
        newConf.SSID = "\"" + ssid.replace("\"", "") + "\"";
        newConf.preSharedKey = "\"" + wifiPassword(ssid) + "\"";
        newConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        newConf.status = WifiConfiguration.Status.ENABLED;
        int netId = wifiManager.addNetwork(newConf);
        // addNetwork returns -1 on failure, so only a valid id is saved and kept in networkId.
        if (netId >= 0) {
            networkId = netId;
            wifiManager.saveConfiguration();
        }
        Log.i(TAG, logPrefix + "createWifiConfiguration -> addResult:" + netId);
        return netId;
    }

    /** Joins the camera's network with its password, then opens the camera's session. */
    public void connectWifi(String ssid) {
        final String name = ssid.replace("\"", "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 and later: once the system grants the request, onAvailable binds the
            // whole process to that network so camera traffic goes through it, then opens the
            // session.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(new WifiNetworkSpecifier.Builder().setSsid(name).setWpa2Passphrase(wifiPassword(name)).build())
                    .build();
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    connectivityManager.bindProcessToNetwork(network);
                    connect();
                }
            };
            connectivityManager.requestNetwork(request, networkCallback);
            // Kept in GlobalVars so disconnectWifiFunctionOnAndroid10 can unbind and release it
            // later.
            GlobalVars.curConnectivityManager = connectivityManager;
            GlobalVars.curNetworkCallback = networkCallback;
        } else {
            // Before Android 10, each saved configuration whose bare SSID matches is enabled with
            // the others disabled, then the phone reconnects.
            for (WifiConfiguration conf : wifiManager.getConfiguredNetworks()) {
                if (conf.SSID != null && conf.SSID.replace("\"", "").equals(name)) {
                    networkId = conf.networkId;
                    wifiManager.enableNetwork(conf.networkId, true);
                    wifiManager.reconnect();
                }
            }
            // After 2 seconds the current SSID is checked; if the phone is not yet on a camera
            // network, SSID_NAME is reset so a later scan can choose again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getCurrentWifiSSID().contains(dashCamWifiSSID)) {
                        connect();
                    } else {
                        SSID_NAME = NO_SSID;
                    }
                }
            }, 2000);
        }
    }

    public synchronized void disconnectWifiFunctionOnAndroid10() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                if (GlobalVars.curConnectivityManager != null) {
                    // The process is unbound first, so its traffic returns to the default network
                    // before the request is released.
                    GlobalVars.curConnectivityManager.bindProcessToNetwork(null);
                    GlobalVars.curConnectivityManager.unregisterNetworkCallback(GlobalVars.curNetworkCallback);
                }
            } catch (Exception e) {
                Log.e(TAG, logPrefix + "disconnectWifiFunctionOnAndroid10 -> networkCallback is already unregistered");
            }
            connectivityManager = null;
            GlobalVars.curConnectivityManager = null;
        }
    }

    /** retrycmd 18: stops the live view, closes the camera's session (retrycmd 19) and leaves its Wi-Fi. */
    public void disconnectCameraAndWifi() {
        ExampleApplication app = (ExampleApplication) getApplication();
        // Networkthread's player retries are cleared before the player is stopped.
        app.m_Networkthread.touch_trigger(Networkthread.playertry_clear);
        if (playerView != null)
            playerView.stop();
        app.m_retrycmd.touch_trigger(retrycmd.dissconnect);
        isconnect.set(false);
        SSID_NAME = NO_SSID;
        point_ssid = "";
        startRecordingAnimation(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            disconnectWifiFunctionOnAndroid10();
        } else if (getCurrentWifiSSID().contains(dashCamWifiSSID)) {
            wifiManager.removeNetwork(networkId);
            wifiManager.disconnect();
        }
    }

    /** More than one camera in range: the user picks one (retrycmd 10). */
    public void showMultiSSIDList(ArrayList<String> ssidList) {
        // The rows are the SSID strings themselves, which onItemClick reads back with
        // getItemAtPosition.
        multiSSIDList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ssidList));
    }

    public class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored once a session is open.
            if (isconnect.get())
                return;
            ((ExampleApplication) getApplication()).m_retrycmd.touch_trigger(retrycmd.connect_wifi_flag);
            // keeps looking while no camera network has been joined
            handler.removeCallbacks(wifiScanTask);
            // removeCallbacks before postDelayed keeps at most one pending scan, 3 seconds after
            // each result.
            handler.postDelayed(wifiScanTask, 3000);
        }
    }

    public OnRemoteCameraListener remoteCameraListener = new OnRemoteCameraListener() {
        @Override
        public void onThumbTransfer(Object userData, File localFileSdcard, String remoteFilePath, long downloadSize, long fileSize, HashMap<String, Object> fileInfo, boolean isCompleted, FNDataTransferStatus event) {
        }

        @Override
        public void onFileTransfer(Object userData, File localFileSdcard, String remotePath, long uploadSize, long fileSize, HashMap<String, Object> status, FNDataTransferStatus event) {
        }

        @Override
        public void onNotification(int errorCode, HashMap<String, Object> data) {
        }

        @Override
        public void onDisconnected() {
            // On a lost session the screen is marked disconnected and a new network pick is
            // allowed; the overlay change is posted with runOnUiThread so it runs on the UI thread
            // whatever thread calls this.
            isconnect.set(false);
            SSID_NAME = NO_SSID;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConnected(false);
                }
            });
        }

        @Override
        public void onCameraUnstableAndReconnectSuccess() {
        }
    };
}
