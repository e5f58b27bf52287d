/*
 * Shows and changes the camera's system settings. onCreate prepares two progress dialogs, wires
 * every button to one click listener, registers ScreenReceiver and shows fw_ver from the app's
 * connect map. It then either calls callbackfunction directly or first asks m_retrycmd to fetch
 * the settings list. Language and auto-off taps post a progress task to the UI thread and run a
 * setting task on a new thread, skipping values already set. The firmware path runs checkFirmware,
 * then checkWifiState with m_retrycmd.upgrade_flag, then the ota_update tap; while ota_program is
 * true, ScreenReceiver leaves the screen open.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.command.SystemLanguageTask;
import app.command.SystemProgressShowTask;
import app.command.SystemSettingTask;
import app.command.WifiNetworkCallback;
import app.util.TextHelper;

import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * System settings: camera language, screen auto-off, the firmware version and the firmware update
 * (retrycmd 11 checks and downloads, retrycmd 12 uploads).
 */
public class SystemSettingActivity extends AppCompatActivity {

    /**
     * Most recently created instance, assigned in onCreate.
     */
    public static SystemSettingActivity SystemSettingActivity_obj;

    public String TAG = "Type_S_Drive";
    public String logPrefix = "SystemSettingActivity - ";

    /**
     * Stays empty when the connect map or its fw_ver entry is missing, and the version text is
     * then blank.
     */
    public String fw_ver = "";
    /**
     * The phone's current Wi-Fi SSID without quotes, read at creation and again at each firmware
     * check.
     */
    public String nowssid = "";
    public String dashCamWifiSSID = "TYPE_S_360_Cam_";
    /**
     * Current camera values taken from the settings list; a tap carrying the same value sends
     * nothing.
     */
    public String language = "";
    public String autoScreenPoweroff = "";
    /**
     * Filled on a worker thread by callbackfunction by splitting each param on ';'; each stays
     * null when the camera's answer has a nonzero errorCode or no param.
     */
    public String[] languageOptions, screenPoweroffOptions;

    public ProgressDialog progressDialog;
    public ProgressDialog ota_progressDialog;
    /**
     * Set by checkFirmware and cleared by checkWifiState for any result other than 2; while it is
     * true, ScreenReceiver does not finish the screen.
     */
    public AtomicBoolean ota_program = new AtomicBoolean(false);

    public View closeLayout, closeButton;
    public TextView fwVersionText;
    public View ota_check;
    public View ota_layout;
    public View ota_linear_layout;
    public SegmentedGroup ota_update_group;
    public RadioButton ota_update;
    public TextView ready_to_update;
    public RadioButton languageEnButton, languageJpButton;
    public RadioButton screenSaveOffButton, screenSave1Button, screenSave3Button, screenSave5Button;
    public ScreenReceiver screenReceiver;

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {// 非默认值
            final Configuration configuration = TextHelper.createDefaultConfiguration();
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemSettingActivity_obj = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.systemsetting);
        progressDialog = new ProgressDialog(this);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // show() followed by dismiss() runs the dialog's onCreate once, where ProgressDialog sets
        // its own layout; only after that can setContentView put my_progress in its place for
        // later shows.
        progressDialog.show();
        progressDialog.dismiss();
        progressDialog.setContentView(R.layout.my_progress);
        ota_progressDialog = new ProgressDialog(this);
        ota_progressDialog.setCancelable(false);
        // Starts with the checking text; the ota_update tap switches it to the updating text.
        ota_progressDialog.setMessage(getString(R.string.systemsetting_ota_checking_txt));
        ((ExampleApplication) getApplication()).m_retrycmd.addactivity(this);

        closeLayout = findViewById(R.id.close_layout);
        closeButton = findViewById(R.id.close);
        fwVersionText = findViewById(R.id.fw_version_text);
        ota_check = findViewById(R.id.ota_check);
        ota_layout = findViewById(R.id.ota_layout);
        ota_linear_layout = findViewById(R.id.ota_linear_layout);
        ota_update_group = findViewById(R.id.ota_update_group);
        ota_update = findViewById(R.id.ota_update);
        ready_to_update = findViewById(R.id.ready_to_update);
        SegmentedGroup languageGroup = findViewById(R.id.language_group);
        languageGroup.setTintColor(Color.parseColor("#0092D4"), Color.parseColor("#000000"));
        languageEnButton = findViewById(R.id.language_en);
        languageJpButton = findViewById(R.id.language_jp);
        SegmentedGroup screenSaveGroup = findViewById(R.id.screen_save_group);
        screenSaveGroup.setTintColor(Color.parseColor("#0092D4"), Color.parseColor("#000000"));
        screenSaveOffButton = findViewById(R.id.screen_save_off);
        screenSave1Button = findViewById(R.id.screen_save_1);
        screenSave3Button = findViewById(R.id.screen_save_3);
        screenSave5Button = findViewById(R.id.screen_save_5);
        // One listener serves all ten views and tells them apart by id.
        for (View v : new View[]{closeLayout, closeButton, ota_check, ota_update, languageEnButton, languageJpButton,
                screenSaveOffButton, screenSave1Button, screenSave3Button, screenSave5Button}) {
            v.setOnClickListener(clickListener);
        }

        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Unregistered in onDestroy.
        registerReceiver(screenReceiver, filter);

        HashMap<String, Object> connectInfo = ((ExampleApplication) getApplication()).connect;
        // Both the map and its fw_ver entry are checked, and the value is trimmed before display.
        if (connectInfo != null && connectInfo.get("fw_ver") != null)
            fw_ver = ((String) connectInfo.get("fw_ver")).trim();
        fwVersionText.setText(fw_ver);
        nowssid = getCurrentWifiSSID();

        // The settings list comes from SettingActivity2; while it is still missing, retrycmd 13
        // reads it and calls callbackfunction.
        if (SettingActivity2.this_obj_value == null || SettingActivity2.this_obj_value.getSettingsList == null)
            ((ExampleApplication) getApplication()).m_retrycmd.touch_trigger(retrycmd.getsetting_flag2, this);
        else
            callbackfunction();
    }

    /**
     * Shows the camera's language and screen auto-off, and reads their options (retrycmd 13 calls
     * it too).
     */
    public void callbackfunction() {
        // Reads the list through SettingActivity2's static instance; a missing hub or list counts
        // as failure.
        HashMap<String, Object> settings = SettingActivity2.this_obj_value == null ? null : SettingActivity2.this_obj_value.getSettingsList;
        // errorCode must equal the Integer 0; otherwise, or with no list, this screen and the hub
        // are both closed and nothing is shown.
        if (settings == null || !settings.get("errorCode").equals(0)) {
            back_main_function();
            return;
        }
        if (settings.get("language") != null)
            language = (String) settings.get("language");
        if (settings.get("auto_screen_poweroff") != null)
            autoScreenPoweroff = (String) settings.get("auto_screen_poweroff");
        // The option lists are fetched on a new thread, and the checks below do not wait for it;
        // they use only the current values read above.
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> options = ((ExampleApplication) getApplication()).mCamera.getSettingOptions("language");
                if (options.get("errorCode").equals(0) && options.get("param") != null)
                    languageOptions = ((String) options.get("param")).split(";");
                options = ((ExampleApplication) getApplication()).mCamera.getSettingOptions("auto_screen_poweroff");
                if (options.get("errorCode").equals(0) && options.get("param") != null)
                    screenPoweroffOptions = ((String) options.get("param")).split(";");
            }
        });
        // A value other than EN or JA leaves both language buttons unchecked, and an auto-off
        // value outside the four below likewise leaves its buttons unchecked.
        if (language.equals("EN"))
            languageEnButton.setChecked(true);
        else if (language.equals("JA"))
            languageJpButton.setChecked(true);
        if (autoScreenPoweroff.equals("off"))
            screenSaveOffButton.setChecked(true);
        else if (autoScreenPoweroff.equals("1 min"))
            screenSave1Button.setChecked(true);
        else if (autoScreenPoweroff.equals("3 min"))
            screenSave3Button.setChecked(true);
        else if (autoScreenPoweroff.equals("5 min"))
            screenSave5Button.setChecked(true);
    }

    public void sendLanguage(String value) {
        // When the value equals the current language, neither the progress dialog nor the request
        // is started.
        if (value.equals(language))
            return;
        runOnUiThread(new SystemProgressShowTask(this));
        runOnWorkThread(new SystemLanguageTask(this, "language", value));
    }

    public void sendScreenPoweroff(int index) {
        // Nothing is sent when the options are not loaded, the index lies past the list, or the
        // option equals the current value; with a two-entry list, index 2 or 3 is ignored.
        if (screenPoweroffOptions == null || index >= screenPoweroffOptions.length
                || screenPoweroffOptions[index].equals(autoScreenPoweroff))
            return;
        // The progress task is posted to the UI thread, while the setting task runs on its own new
        // thread.
        runOnUiThread(new SystemProgressShowTask(this));
        runOnWorkThread(new SystemSettingTask(this, "auto_screen_poweroff", screenPoweroffOptions[index]));
    }

    /**
     * Starts the firmware check (retrycmd 11).
     */
    public void checkFirmware() {
        retrycmd cmd = ((ExampleApplication) getApplication()).m_retrycmd;
        nowssid = getCurrentWifiSSID();
        // Set before the dialog shows, so from now on a screen-off or system-dialog broadcast no
        // longer closes the screen.
        ota_program.set(true);
        ota_progressDialog.show();
        // timeout_flag gets 1000 * 30 = 30 000 and start_timstamp the current time in
        // milliseconds, both set before check_version is triggered.
        cmd.timeout_flag.set(1000 * 30);
        cmd.start_timstamp = System.currentTimeMillis();
        cmd.touch_trigger(retrycmd.check_version);
    }

    /**
     * Binds the process to the Wi-Fi network once it is back, so the upload reaches the camera
     * (a Wi-Fi without internet is not the phone's default network).
     */
    public void checkAndChangeNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, no request is made.
        if (connectivityManager == null)
            return;
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        connectivityManager.requestNetwork(request, new WifiNetworkCallback(this, connectivityManager));
    }

    /**
     * Runs after the update steps have left the camera's Wi-Fi (retrycmd.upgrade_flag: 2 the
     * firmware is downloaded, 1 the camera is up to date, 0 the download failed). Wi-Fi is turned
     * back on and the result shown; with a firmware ready, ota_update starts the upload.
     */
    public void checkWifiState() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on only when it is off.
        if (!wifiManager.isWifiEnabled())
            wifiManager.setWifiEnabled(true);
        // The checking dialog is closed only if it is still up.
        if (ota_progressDialog.isShowing())
            ota_progressDialog.dismiss();
        int upgradeFlag = ((ExampleApplication) getApplication()).m_retrycmd.upgrade_flag;
        // Flag 2 reveals the update rows and starts the network request, and ota_program stays
        // true so the screen survives until the upload.
        if (upgradeFlag == 2) {
            checkAndChangeNetwork();
            ota_layout.setVisibility(View.VISIBLE);
            ota_linear_layout.setVisibility(View.VISIBLE);
            ota_update_group.setVisibility(View.VISIBLE);
            ota_update.setVisibility(View.VISIBLE);
            ready_to_update.setVisibility(View.VISIBLE);
        } else {
            // Any other flag ends update mode: 1 shows the up-to-date toast, and 0 or any other
            // value shows the retry toast.
            ota_program.set(false);
            if (upgradeFlag == 1)
                showToast(getString(R.string.systemsetting_ota_latest_txt));
            else
                showToast(getString(R.string.systemsetting_ota_faile_tryagain_txt));
        }
    }

    public String getCurrentWifiSSID() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Missing connection info or a missing SSID gives an empty string.
        if (wifiInfo == null || wifiInfo.getSSID() == null)
            return "";
        // Quotes are stripped, so an SSID reported as "\"Cam_1\"" becomes Cam_1.
        return wifiInfo.getSSID().replace("\"", "");
    }

    public String getCurrentWifiIP() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public void disconnectWifiFunctionOnAndroid10() {
        // Delegates to MainActivity2 only when both its static instance and its
        // connectivityManager exist; otherwise nothing happens.
        if (MainActivity2.this_obj_value != null && MainActivity2.connectivityManager != null)
            MainActivity2.this_obj_value.disconnectWifiFunctionOnAndroid10();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void back_main_function() {
        // Also closes the settings hub when it exists, so the user lands below both screens.
        finish();
        if (SettingActivity2.this_obj_value != null)
            SettingActivity2.this_obj_value.finish();
    }

    public void runOnWorkThread(Runnable runnable) {
        // Each call starts a new unpooled thread, so separate calls run in no set order relative
        // to each other.
        new Thread(runnable).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        try {
            // An IllegalArgumentException, thrown when the receiver is not registered, is ignored
            // so destruction still reaches super.onDestroy.
            unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        super.onDestroy();
    }

    /**
     * Closes the screen on ACTION_CLOSE_SYSTEM_DIALOGS, sent for example when Home is pressed, or
     * on ACTION_SCREEN_OFF.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An update in progress keeps the screen open.
            if (!ota_program.get() && (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) || action.equals(Intent.ACTION_SCREEN_OFF)))
                finish();
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.language_en:
                    // EN and JA are the same strings callbackfunction matches when setting the
                    // check marks.
                    sendLanguage("EN");
                    break;
                case R.id.language_jp:
                    sendLanguage("JA");
                    break;
                case R.id.screen_save_off:
                    // The buttons map to option indexes 0 to 3 in the order the camera lists them,
                    // not to the texts off, 1, 3 and 5 min.
                    sendScreenPoweroff(0);
                    break;
                case R.id.screen_save_1:
                    sendScreenPoweroff(1);
                    break;
                case R.id.screen_save_3:
                    sendScreenPoweroff(2);
                    break;
                case R.id.screen_save_5:
                    sendScreenPoweroff(3);
                    break;
                case R.id.ota_check:
                    checkFirmware();
                    break;
                case R.id.ota_update:
                    // The firmware is ready: upload it to the camera (retrycmd 12).
                    ota_progressDialog.setMessage(getString(R.string.systemsetting_ota_updating_txt));
                    ota_progressDialog.show();
                    ((ExampleApplication) getApplication()).m_retrycmd.touch_trigger(retrycmd.otaing);
                    break;
                // Close and its surrounding layout both finish the screen, and unknown ids are
                // ignored.
                case R.id.close:
                case R.id.close_layout:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
