/*
 * Activity screen for a camera's advanced settings: battery cut-off level, NTC protection level,
 * parking level, screen auto power-off and light-source frequency. onCreate binds the segmented
 * radio groups and gives every button the same click listener. onResume reads the current values
 * from the application's mCamera on one background thread, then posts radio selections and label
 * texts back to the UI thread. Clicks write new values through task objects or applySetting, each
 * started on a fresh thread by runOnWorkThread. The option lists for power-off and light frequency
 * are cached in fields by loadSettings. Failed camera replies call back_main_function, which
 * disconnects and closes this screen and the object held in SettingActivity2.this_obj_value.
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
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.command.BatteryLevelTask;
import app.command.NtcLevelTask;
import app.command.ParkingLevelTask;
import app.command.SettingWriteTask;

import app.util.TextHelper;

import com.norbelor.TypeS.R;
import com.norbelor.TypeS.JPush.ExampleApplication;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class advancedActivity2  extends AppCompatActivity {

    public String TAG = "Type_S_Drive";
    /**
     * Prefix put before the session log text that loadSettings and onResume pass to
     * TextHelper.appendAndGetMapValue.
     */
    public String logPrefix = "SystemSettingActivity - ";

    /**
     * Built in onCreate. It is shown and dismissed once before setContentView, so the dialog's own
     * creation step has already run and cannot later replace the my_progress layout with the
     * default progress content.
     */
    public ProgressDialog progressDialog;

    /**
     * Each group holds one row of radio buttons and is tinted in onCreate; checking a radio from
     * code selects it within its group.
     */
    public SegmentedGroup ntcGroup;
    public SegmentedGroup batteryGroup;
    public SegmentedGroup parkingGroup;
    public SegmentedGroup screenSaveGroup;
    public SegmentedGroup lightSourceGroup;



    /**
     * Battery radios send level indices that count down from the name: five is 0, four is 1, one
     * is 4, and off is 5. onResume maps a level read back through the same table.
     */
    public RadioButton batteryOffRadio;
    public RadioButton batteryFiveRadio;
    public RadioButton batteryFourRadio;
    public RadioButton batteryThreeRadio;
    public RadioButton batteryTwoRadio;
    public RadioButton batteryOneRadio;

    /**
     * NTC radios use reversed indices: ntc_five sends 0 and ntc_one sends 4. The switch in
     * onResume mirrors this order.
     */
    public RadioButton ntcOneRadio;
    public RadioButton ntcTwoRadio;
    public RadioButton ntcThreeRadio;
    public RadioButton ntcFourRadio;
    public RadioButton ntcFiveRadio;

    /**
     * Parking radio index equals the position in parkingValues, so parking_126 is 0 and
     * parking_134 is 4.
     */
    public RadioButton parking126Radio;
    public RadioButton parking128Radio;
    public RadioButton parking130Radio;
    public RadioButton parking132Radio;
    public RadioButton parking134Radio;

    /**
     * The four screen-save radios send entries 0 to 3 of screenPoweroffOptions in this order.
     */
    public RadioButton screenSaveOffRadio;
    public RadioButton screenSave1Radio;
    public RadioButton screenSave3Radio;
    public RadioButton screenSave5Radio;

    /**
     * The 50 and 60 radios send entries 0 and 1 of lightFrequencyOptions.
     */
    public RadioButton lightSource50Radio;
    public RadioButton lightSource60Radio;

    /**
     * Show the voltage pair for the selected battery level, or the "off" strings when level 5 is
     * selected.
     */
    public TextView lv1Text;
    public TextView lv2Text;

    /**
     * Show the raw NTC back, parking protection and normal protection values that onResume reads.
     */
    public TextView backSettingText;
    public TextView backParkingText;
    public TextView ntcNormalText;

    public View closeLayout;
    public View closeButton;

    /**
     * Address passed to mCamera.connect in onResume when the session check reports a nonzero error
     * code.
     */
    public String host = "";

    /**
     * Filled by loadSettings by splitting the camera's "param" text on ';'; it stays null until a
     * load succeeds. The screen-save clicks read indices 0 to 3, so the list needs at least four
     * entries.
     */
    public String[] screenPoweroffOptions;
    /**
     * Set only in loadSettings' first branch; the reconnect branch does not fill it. The
     * light-source clicks never load it themselves, so they depend on the loadSettings call at the
     * end of onResume.
     */
    public String[] lightFrequencyOptions;

    /**
     * Position i holds the raw battery value for level i. onResume picks the last position whose
     * value equals evFlag and falls back to 0 when none match.
     */
    public int[] batteryValues = {};
    /**
     * Indexed by battery level 0 to 4; level 5 (off) uses the off strings instead of this array.
     */
    public String[] lv1Voltages = {"", "", "12.0", "12.2", "12.4"};
    public int[] lv2Values = {};
    /**
     * Same indexing as lv1Voltages; for example, level 2 shows "11.6".
     */
    public String[] lv2Voltages = {"11.2", "11.4", "11.6", "11.8", "12.0"};
    /**
     * ntcValues, normalValues and parkingProtectionValues are parallel by position. onResume
     * indexes the other two with positions taken from this one, so they must be at least as long.
     */
    public int[] ntcValues = {};
    public int[] normalValues = {};
    public int[] parkingProtectionValues = {};
    /**
     * Raw parking bytes in radio order. For example, a reading of 130 is at position 2 and checks
     * parking_130.
     */
    public int[] parkingValues = {126, 128, 130, 132, 134};


    /**
     * Registered in onCreate. It unregisters itself on its first broadcast, and onDestroy allows
     * for that.
     */
    public ScreenOffReceiver receiver;

    /**
     * Raw values taken from byte 1 of each camera reply in onResume. Only parkingValue is masked
     * to an unsigned 0 to 255; the others keep the byte's sign.
     */
    public int evFlag;
    public int ntcBackValue;
    public int parkingProtectionValue;
    public int normalProtectionValue;
    public int parkingValue;



    /**
     * Single listener for every button on the screen, dispatched by view id. Close and the level
     * buttons return at once, and all camera work is handed to worker threads so the UI thread
     * never waits on the camera.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.close:
                case R.id.close_layout: {
                    finish();
                    break;
                }

                // Off sends level 5, the same index that onResume maps back to batteryOffRadio.
                case R.id.battery_off : {
                    setBatteryLevel(advancedActivity2.this, 5);
                    break;
                }

                case R.id.battery_five : {
                    setBatteryLevel(advancedActivity2.this, 0);
                    break;
                }

                case R.id.battery_four : {
                    setBatteryLevel(advancedActivity2.this, 1);
                    break;
                }

                case R.id.battery_three : {
                    setBatteryLevel(advancedActivity2.this, 2);
                    break;
                }

                case R.id.battery_two : {
                    setBatteryLevel(advancedActivity2.this, 3);
                    break;
                }

                case R.id.battery_one : {
                    setBatteryLevel(advancedActivity2.this, 4);
                    break;
                }

                // Reversed order: ntc_one sends 4 and ntc_five sends 0.
                case R.id.ntc_one : {
                    setNtcLevel(advancedActivity2.this, 4);
                    break;
                }

                case R.id.ntc_two : {
                    setNtcLevel(advancedActivity2.this, 3);
                    break;
                }

                case R.id.ntc_three : {
                    setNtcLevel(advancedActivity2.this, 2);
                    break;
                }

                case R.id.ntc_four : {
                    setNtcLevel(advancedActivity2.this, 1);
                    break;
                }

                case R.id.ntc_five : {
                    setNtcLevel(advancedActivity2.this, 0);
                    break;
                }

                // Level is the position in parkingValues; for example, parking_130 sends 2, which
                // stands for 130.
                case R.id.parking_126 : {
                    setParkingLevel(advancedActivity2.this, 0);
                    break;
                }

                case R.id.parking_128 : {
                    setParkingLevel(advancedActivity2.this, 1);
                    break;
                }

                case R.id.parking_130 : {
                    setParkingLevel(advancedActivity2.this, 2);
                    break;
                }

                case R.id.parking_132 : {
                    setParkingLevel(advancedActivity2.this, 3);
                    break;
                }

                case R.id.parking_134 : {
                    setParkingLevel(advancedActivity2.this, 4);
                    break;
                }

                case R.id.screen_save_off: {

                    // loadSettings talks to the camera, so it runs on the worker thread. If the
                    // options are still null after loading, the write is skipped. applySetting
                    // then starts a second thread for the write itself.
                    runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {

                            if (screenPoweroffOptions == null) {
                                loadSettings(advancedActivity2.this);
                            }

                            if (screenPoweroffOptions != null) {
                                applySetting(advancedActivity2.this, "auto_screen_poweroff", screenPoweroffOptions[0]);
                            }
                        }
                    });

                    break;
                }

                case R.id.screen_save_1: {

                    runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {

                            if (screenPoweroffOptions == null) {
                                loadSettings(advancedActivity2.this);
                            }

                            if (screenPoweroffOptions != null) {
                                applySetting(advancedActivity2.this, "auto_screen_poweroff", screenPoweroffOptions[1]);
                            }
                        }
                    });

                    break;
                }

                case R.id.screen_save_3: {

                    runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {

                            if (screenPoweroffOptions == null) {
                                loadSettings(advancedActivity2.this);
                            }

                            if (screenPoweroffOptions != null) {
                                applySetting(advancedActivity2.this, "auto_screen_poweroff", screenPoweroffOptions[2]);
                            }
                        }
                    });

                    break;
                }

                case R.id.screen_save_5: {

                    runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {

                            if (screenPoweroffOptions == null) {
                                loadSettings(advancedActivity2.this);
                            }

                            if (screenPoweroffOptions != null) {
                                applySetting(advancedActivity2.this, "auto_screen_poweroff", screenPoweroffOptions[3]);
                            }
                        }
                    });

                    break;
                }

                // No load is tried here. If lightFrequencyOptions is still null, the click sends
                // nothing.
                case R.id.light_source_50: {

                    runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {

                            if (lightFrequencyOptions != null) {
                                applySetting(advancedActivity2.this, "light_frequency", lightFrequencyOptions[0]);
                            }

                        }
                    });

                    break;
                }

                case R.id.light_source_60: {

                    runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {

                            if (lightFrequencyOptions != null) {
                                applySetting(advancedActivity2.this, "light_frequency", lightFrequencyOptions[1]);
                            }

                        }
                    });

                    break;
                }

            }
        }
    };

    /**
     * Each level setter wraps the index in its task and starts it on a new thread, returning at
     * once. Quick repeated clicks can therefore run several tasks at the same time in no fixed
     * order.
     */
    public static void setNtcLevel(advancedActivity2 act, int level)
    {
        act.runOnWorkThread(new NtcLevelTask(act, level));
    }

    public static void setBatteryLevel(advancedActivity2 act, int level)
    {
        act.runOnWorkThread(new BatteryLevelTask(act, level));
    }

    public static void setParkingLevel(advancedActivity2 act, int level)
    {
        act.runOnWorkThread(new ParkingLevelTask(act, level));
    }

    /**
     * Caches the option lists for the power-off and light-frequency settings. It first needs a
     * session error code of 0 and an errorCode of 0 in SettingActivity2's settings map. Each list
     * comes from splitting "param" on ';', so a param such as "a;b;c" gives three entries. It is
     * called only from worker threads in this file.
     */
    public static void loadSettings(advancedActivity2 act)
    {
        HashMap<String, Object>  ret1 = ((ExampleApplication) act.getApplication()).mCamera.sessionHolder();
        // The returned object is the session map's "errorCode" value, and it is compared with
        // Integer 0 below.
        Object objResult = TextHelper.appendAndGetMapValue(new StringBuilder(), act.logPrefix, "btn1Listener -> setting_layout...sessionHolder:", ret1, "errorCode");
        if(objResult.equals((Object)(Integer)0))
        {
            // The settings map held by SettingActivity2's instance must also report errorCode 0;
            // otherwise neither list is loaded and both fields keep their earlier values.
            if(((HashMap<String, Object>)SettingActivity2.this_obj_value.getSettingsList).get("errorCode").equals((Object)(Integer)0) == true)
            {
                // A null reply or missing "param" leaves the cached list unchanged, so a failure
                // does not clear a list loaded earlier.
                HashMap<String, Object> cmdResult = ((ExampleApplication) act.getApplication()).mCamera.getSettingOptions("auto_screen_poweroff");
                if (cmdResult != null && cmdResult.get("param") != null) {
                    String cmdParam = (String) cmdResult.get("param");
                    act.screenPoweroffOptions = cmdParam.split(";");
                }

                cmdResult = ((ExampleApplication) act.getApplication()).mCamera.getSettingOptions("light_frequency");
                if (cmdResult != null && cmdResult.get("param") != null) {
                    String cmdParam = (String) cmdResult.get("param");
                    act.lightFrequencyOptions = cmdParam.split(";");
                }

            }
        }
        else
        {
            // Session not ready: reconnect, stop recording, then check the session again
            String ssid = "";
            ((ExampleApplication) act.getApplication()).mCamera.connect(ssid, true);
            // After connect(), the session is queried again. stopRecord runs between this query
            // and the check on its error code.
            ret1 = ((ExampleApplication) act.getApplication()).mCamera.sessionHolder();
            String logFinishRecord = act.logPrefix + "btn1Listener -> setting_layout...sessionHolder:" + ret1;
            ((ExampleApplication) act.getApplication()).mCamera.stopRecord();
            objResult = ret1.get("errorCode");
            if (objResult.equals((Object)(Integer)0)
                    && ((HashMap<String, Object>)SettingActivity2.this_obj_value.getSettingsList).get("errorCode").equals((Object)(Integer)0)) {
                // Only the power-off list is fetched in this branch. A nonzero errorCode closes
                // this screen and SettingActivity2's instance through back_main_function.
                HashMap<String, Object> cmdResult = ((ExampleApplication) act.getApplication()).mCamera.getSettingOptions("auto_screen_poweroff");
                if (cmdResult.get("errorCode").equals((Object)(Integer)0)) {
                    if (cmdResult.get("param") != null) {
                        String cmdParam = (String) cmdResult.get("param");
                        act.screenPoweroffOptions = cmdParam.split(";");
                    }
                } else {
                    act.back_main_function();
                }
            }
        }
    }

    /**
     * Starts a SettingWriteTask for the key and value on a new thread and returns at once; the key
     * names match those used in loadSettings.
     */
    public static void applySetting(advancedActivity2 act, String key, String value)
    {
        act.runOnWorkThread(new SettingWriteTask(act, key, value));
    }

    /**
     * Disconnects the camera, then finishes this activity and the one held in
     * SettingActivity2.this_obj_value. In this file it is called from worker threads inside
     * onResume and loadSettings.
     */
    public void back_main_function()
    {
        ((ExampleApplication) getApplication()).mCamera.disconnect();
        this.finish();
        SettingActivity2.this_obj_value.finish();
    }

    /**
     * Any received broadcast unregisters the receiver, so it can act at most once. It finishes the
     * screen for the close-system-dialogs and screen-off actions, which are the two actions
     * onCreate registers.
     */
    public class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            unregisterReceiver(receiver);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) || action.equals(Intent.ACTION_SCREEN_OFF))
                finish();
        }
    }
    /**
     * Keeps layouts at the default font size. Any fontScale other than 1 is replaced by
     * TextHelper's default configuration; for example, a user setting of 1.3 is rendered as 1.0.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration configuration = res.getConfiguration();
        if (configuration.fontScale != 1f) {// 非默认值
            configuration = TextHelper.createDefaultConfiguration();
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return res;
    }
    /**
     * setContentView must come before the findViewById calls, and every click target gets
     * clickListener before the receiver is registered last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.dismiss();
        progressDialog.setContentView(R.layout.my_progress);
        ExampleApplication app_obj = (ExampleApplication) this.getApplication();
        app_obj.m_retrycmd.addactivity(this);
        // The screen stays on while this activity's window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.advanced2);

        // Each group is found and tinted right away; findViewById returns null if the advanced2
        // layout lacks the id.
        ntcGroup = findViewById(R.id.ntc_group);
        ntcGroup.setTintColor(Color.parseColor(""), Color.parseColor(""));
        batteryGroup = findViewById(R.id.battery_group);
        batteryGroup.setTintColor(Color.parseColor(""), Color.parseColor(""));
        parkingGroup = findViewById(R.id.parking_group);
        parkingGroup.setTintColor(Color.parseColor(""), Color.parseColor(""));
        screenSaveGroup = findViewById(R.id.screen_save_group);
        screenSaveGroup.setTintColor(Color.parseColor(""), Color.parseColor(""));
        lightSourceGroup = findViewById(R.id.light_source_group);
        lightSourceGroup.setTintColor(Color.parseColor(""), Color.parseColor(""));

        batteryOffRadio = findViewById(R.id.battery_off);
        batteryFiveRadio = findViewById(R.id.battery_five);
        batteryFourRadio = findViewById(R.id.battery_four);
        batteryThreeRadio = findViewById(R.id.battery_three);
        batteryTwoRadio = findViewById(R.id.battery_two);
        batteryOneRadio = findViewById(R.id.battery_one);
        lv1Text = findViewById(R.id.lv1_text);
        lv2Text = findViewById(R.id.lv2_text);
        batteryOffRadio.setOnClickListener(clickListener);
        batteryFiveRadio.setOnClickListener(clickListener);
        batteryFourRadio.setOnClickListener(clickListener);
        batteryThreeRadio.setOnClickListener(clickListener);
        batteryTwoRadio.setOnClickListener(clickListener);
        batteryOneRadio.setOnClickListener(clickListener);

        ntcOneRadio = findViewById(R.id.ntc_one);
        ntcTwoRadio = findViewById(R.id.ntc_two);
        ntcThreeRadio = findViewById(R.id.ntc_three);
        ntcFourRadio = findViewById(R.id.ntc_four);
        ntcFiveRadio = findViewById(R.id.ntc_five);
        backSettingText = findViewById(R.id.back_setting_text);
        backParkingText = findViewById(R.id.back_paking_text);
        ntcNormalText = findViewById(R.id.ntc_normal_text);
        ntcOneRadio.setOnClickListener(clickListener);
        ntcTwoRadio.setOnClickListener(clickListener);
        ntcThreeRadio.setOnClickListener(clickListener);
        ntcFourRadio.setOnClickListener(clickListener);
        ntcFiveRadio.setOnClickListener(clickListener);

        parking126Radio = findViewById(R.id.parking_126);
        parking128Radio = findViewById(R.id.parking_128);
        parking130Radio = findViewById(R.id.parking_130);
        parking132Radio = findViewById(R.id.parking_132);
        parking134Radio = findViewById(R.id.parking_134);
        parking126Radio.setOnClickListener(clickListener);
        parking128Radio.setOnClickListener(clickListener);
        parking130Radio.setOnClickListener(clickListener);
        parking132Radio.setOnClickListener(clickListener);
        parking134Radio.setOnClickListener(clickListener);

        screenSaveOffRadio = findViewById(R.id.screen_save_off);
        screenSave1Radio = findViewById(R.id.screen_save_1);
        screenSave3Radio = findViewById(R.id.screen_save_3);
        screenSave5Radio = findViewById(R.id.screen_save_5);
        screenSaveOffRadio.setOnClickListener(clickListener);
        screenSave1Radio.setOnClickListener(clickListener);
        screenSave3Radio.setOnClickListener(clickListener);
        screenSave5Radio.setOnClickListener(clickListener);

        closeLayout = findViewById(R.id.close_layout);
        closeButton = findViewById(R.id.close);
        closeLayout.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        lightSource50Radio = findViewById(R.id.light_source_50);
        lightSource60Radio = findViewById(R.id.light_source_60);
        lightSource50Radio.setOnClickListener(clickListener);
        lightSource60Radio.setOnClickListener(clickListener);

        // Registered here and unregistered either by the receiver itself or in onDestroy.
        receiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver has already
     * unregistered itself in onReceive, so that case is caught and ignored.
     */
    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        super.onDestroy();
    }
    /**
     * Only the first back-key event finishes the screen; auto-repeat events from a held key do not
     * call finish again. The event still goes on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes every setting each time the screen comes to the front. The camera reads run one
     * after another on a single worker thread. A failed reply calls back_main_function but, except
     * for the power-off step, the run goes on to the next read.
     */
    @Override
    public void onResume() {
        super.onResume();

        // levels[0]: ntc back value, levels[1]: normal protection, levels[2]: parking protection
        final int[] levels = new int[3];
        // NTC matching narrows in steps. ntcList keeps the positions whose ntcValues entry equals
        // the back value. parkingList keeps those whose parkingProtectionValues entry equals the
        // parking reading. The normal reading then picks the final position.
        final ArrayList ntcList = new ArrayList<Integer>();
        final ArrayList parkingList = new ArrayList<Integer>();

        runOnWorkThread(new Runnable() {
            @Override
            public void run() {

                // If the session does not report error code 0, the camera is reconnected to host
                // and the result is stored in the application's connect field before any command
                // is sent.
                HashMap<String, Object> ret1=((ExampleApplication) advancedActivity2.this.getApplication()).mCamera.sessionHolder();
                Object objResult = TextHelper.appendAndGetMapValue(new StringBuilder(), advancedActivity2.this.logPrefix, "btn1Listener -> setting_layout...sessionHolder:", ret1, "errorCode");
                if (!objResult.equals((Object) (Integer) 0)) {
                    HashMap connectResult = ((ExampleApplication) advancedActivity2.this.getApplication()).mCamera.connect(advancedActivity2.this.host, true);
                    ((ExampleApplication) advancedActivity2.this.getApplication()).connect = connectResult;
                }

                // Each command reply carries its value in byte 1 of the "param" byte array. A
                // param that is not a byte array is ignored without closing the screen.
                HashMap cmdResult = ((ExampleApplication) advancedActivity2.this.getApplication()).mCamera.sendCommand(new byte[]{});
                if (cmdResult.get("errorCode").equals((Object) (Integer) 0)) {
                    Object cmdParams = (Object) cmdResult.get("param");
                    if (cmdParams instanceof byte[]) {
                        byte[] params = (byte[]) cmdParams;
                        // Java bytes are signed, so a raw byte above 127 is stored here as a
                        // negative number. For example, 0x82 becomes -126.
                        advancedActivity2.this.ntcBackValue = params[1];
                        levels[0] = (byte) advancedActivity2.this.ntcBackValue;
                        int position = 0;
                        // Every matching position is kept. With values {40, 45, 40} and a reading
                        // of 40, positions 0 and 2 both go into ntcList.
                        while (position < advancedActivity2.this.ntcValues.length) {
                            if (advancedActivity2.this.ntcValues[position] == (int) levels[0]) {
                                ntcList.add(Integer.valueOf(position));
                            }

                            position++;
                        }
                    }
                } else {
                    advancedActivity2.this.back_main_function();
                }

                cmdResult = ((ExampleApplication) advancedActivity2.this.getApplication()).mCamera.sendCommand(new byte[]{});
                if (cmdResult.get("errorCode").equals((Object) (Integer) 0)) {
                    Object cmdParams = (Object) cmdResult.get("param");
                    if (cmdParams instanceof byte[]) {
                        byte[] params = (byte[]) cmdParams;
                        advancedActivity2.this.parkingProtectionValue = params[1];
                        levels[2] = (byte) advancedActivity2.this.parkingProtectionValue;
                        // Only positions already in ntcList are tested, so parkingList is always a
                        // subset of ntcList.
                        Iterator iterator = ntcList.iterator();

                        while (iterator.hasNext()) {
                            int position = ((Integer) iterator.next()).intValue();
                            if (advancedActivity2.this.parkingProtectionValues[position] == (int) levels[2]) {
                                parkingList.add(Integer.valueOf(position));
                            }
                        }
                    }
                } else {
                    advancedActivity2.this.back_main_function();
                }

                cmdResult = ((ExampleApplication) advancedActivity2.this.getApplication()).mCamera.sendCommand(new byte[]{});
                if (cmdResult.get("errorCode").equals((Object) (Integer) 0)) {
                    Object cmdParams = (Object) cmdResult.get("param");
                    if (cmdParams instanceof byte[]) {
                        byte[] params = (byte[]) cmdParams;
                        int ntcLevel = 0;
                        advancedActivity2.this.normalProtectionValue = params[1];
                        levels[1] = (byte) advancedActivity2.this.normalProtectionValue;
                        // The last surviving position whose normalValues entry matches wins. If
                        // nothing matches, ntcLevel stays 0 and ntc_five is checked.
                        Iterator iterator = parkingList.iterator();

                        while (iterator.hasNext()) {
                            int position = ((Integer) iterator.next()).intValue();
                            if (advancedActivity2.this.normalValues[position] == (int) levels[1]) {
                                ntcLevel = position;
                            }
                        }

                        final int fNtcLevel = ntcLevel;

                        // Views may only be changed on the UI thread, so the result is captured in
                        // a final local and posted there.
                        advancedActivity2.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reverse of the click mapping: 0 checks ntc_five and 4 checks
                                // ntc_one.
                                switch (fNtcLevel) {
                                    case 0:
                                        advancedActivity2.this.ntcFiveRadio.setChecked(true);
                                        break;
                                    case 1:
                                        advancedActivity2.this.ntcFourRadio.setChecked(true);
                                        break;
                                    case 2:
                                        advancedActivity2.this.ntcThreeRadio.setChecked(true);
                                        break;
                                    case 3:
                                        advancedActivity2.this.ntcTwoRadio.setChecked(true);
                                        break;
                                    case 4:
                                        advancedActivity2.this.ntcOneRadio.setChecked(true);
                                        break;
                                }

                                // The levels array is shared with the worker thread by capture.
                                // The texts show the raw signed readings, not voltages.
                                advancedActivity2.this.backSettingText.setText(advancedActivity2.this.getString(R.string.ntc_back_string) + " : " + levels[0] + "");
                                advancedActivity2.this.backParkingText.setText(advancedActivity2.this.getString(R.string.ntc_parking_protection) + " : " + levels[2] + "");
                                advancedActivity2.this.ntcNormalText.setText(advancedActivity2.this.getString(R.string.ntc_normal_protection) + " : " + levels[1] + "");
                            }
                        });
                    }
                } else {
                    advancedActivity2.this.back_main_function();
                }

                cmdResult = ((ExampleApplication) advancedActivity2.this.getApplication()).mCamera.sendCommand(new byte[]{});
                if (cmdResult.get("errorCode").equals((Object) (Integer) 0)) {
                    Object cmdParams = (Object) cmdResult.get("param");
                    if (cmdParams instanceof byte[]) {
                        byte[] params = (byte[]) cmdParams;
                        int index = 0;
                        int level = 0;
                        int ev = 0;
                        advancedActivity2.this.evFlag = (int) params[1];
                        System.out.println(TextHelper.newBuilderWith("falg_ev  ").append(advancedActivity2.this.evFlag).toString());
                        int i = 0;

                        // The last position whose value equals evFlag becomes the level. For
                        // example, if batteryValues[3] matches, battery_two is checked and lv2Text
                        // shows "11.8"; with no match the level stays 0.
                        for (int l = advancedActivity2.this.batteryValues.length; i < l; ++i) {
                            ev = advancedActivity2.this.batteryValues[i];
                            if (advancedActivity2.this.evFlag == ev) {
                                level = index;
                            }

                            ++index;
                        }

                        final int fEv = level;

                        advancedActivity2.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (fEv) {
                                    case 0:
                                        advancedActivity2.this.batteryFiveRadio.setChecked(true);
                                        break;
                                    case 1:
                                        advancedActivity2.this.batteryFourRadio.setChecked(true);
                                        break;
                                    case 2:
                                        advancedActivity2.this.batteryThreeRadio.setChecked(true);
                                        break;
                                    case 3:
                                        advancedActivity2.this.batteryTwoRadio.setChecked(true);
                                        break;
                                    case 4:
                                        advancedActivity2.this.batteryOneRadio.setChecked(true);
                                        break;
                                    case 5:
                                        advancedActivity2.this.batteryOffRadio.setChecked(true);
                                        break;
                                }

                                // Level 5 is the off setting and has no voltage entry, so it uses
                                // the off strings. Levels 0 to 4 index both voltage arrays.
                                if (fEv != 5) {
                                    advancedActivity2.this.lv1Text.setText(advancedActivity2.this.getString(R.string.lv1voltage_str) + " : " + advancedActivity2.this.lv1Voltages[fEv]);
                                    advancedActivity2.this.lv2Text.setText(advancedActivity2.this.getString(R.string.lv2voltage_str) + " : " + advancedActivity2.this.lv2Voltages[fEv]);
                                } else {
                                    advancedActivity2.this.lv1Text.setText(advancedActivity2.this.getString(R.string.lv1voltage_str_off));
                                    advancedActivity2.this.lv2Text.setText(advancedActivity2.this.getString(R.string.lv2voltage_str_off));
                                }

                            }
                        });
                        // The parking read is nested inside the battery success branch, so a
                        // failed battery reply skips it as well as calling back_main_function.
                        cmdResult = ((ExampleApplication) advancedActivity2.this.getApplication()).mCamera.sendCommand(new byte[]{});
                        if (cmdResult.get("errorCode").equals((Object) (Integer) 0)) {
                            cmdParams = (Object) cmdResult.get("param");
                            if (cmdParams instanceof byte[]) {
                                byte[] params1 = (byte[]) cmdParams;
                                // Masking with 255 turns the signed byte into 0 to 255, so it can
                                // equal entries such as 130. For example, byte -126 gives 130,
                                // position 2, and parking_130 is checked.
                                advancedActivity2.this.parkingValue = params1[1] & 255;
                                index = 0;
                                int selected = 0;
                                int[] values = advancedActivity2.this.parkingValues;
                                int count = values.length;

                                // As in the other lookups, the last match wins and no match leaves
                                // index 0, which checks parking_126.
                                for (int n = 0; n < count; ++n) {
                                    int value = values[n];
                                    if (advancedActivity2.this.parkingValue == value) {
                                        selected = index;
                                    }

                                    ++index;
                                }

                                final int fParkingLevel = selected;

                                advancedActivity2.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        switch (fParkingLevel) {
                                            case 0:
                                                advancedActivity2.this.parking126Radio.setChecked(true);
                                                break;
                                            case 1:
                                                advancedActivity2.this.parking128Radio.setChecked(true);
                                                break;
                                            case 2:
                                                advancedActivity2.this.parking130Radio.setChecked(true);
                                                break;
                                            case 3:
                                                advancedActivity2.this.parking132Radio.setChecked(true);
                                                break;
                                            case 4:
                                                advancedActivity2.this.parking134Radio.setChecked(true);
                                        }

                                    }
                                });
                            }
                        }
                    }
                } else {
                    advancedActivity2.this.back_main_function();
                }

                // The current power-off value comes from SettingActivity2's settings map rather
                // than from a camera command. If it is missing, both screens close and the run
                // stops before the light-frequency step.
                String selected = (String) ((HashMap) SettingActivity2.this_obj_value.getSettingsList).get("auto_screen_poweroff");
                if (selected == null) {
                    advancedActivity2.this.back_main_function();
                    return;
                } else {
                    final String fSelected = selected;

                    advancedActivity2.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only these four labels check a radio; any other value leaves the
                            // group as it was.
                            if (fSelected.equals("off")) {
                                advancedActivity2.this.screenSaveOffRadio.setChecked(true);
                            } else if (fSelected.equals("1 min")) {
                                advancedActivity2.this.screenSave1Radio.setChecked(true);
                            } else if (fSelected.equals("3 min")) {
                                advancedActivity2.this.screenSave3Radio.setChecked(true);
                            } else if (fSelected.equals("5 min")) {
                                advancedActivity2.this.screenSave5Radio.setChecked(true);
                            }

                        }
                    });
                }

                // Reloads the option lists so that later screen-save and light-source clicks have
                // values to send.
                loadSettings(advancedActivity2.this);


                // A missing light-frequency value closes both screens; since this is the last
                // step, no return is needed.
                selected = (String) ((HashMap) SettingActivity2.this_obj_value.getSettingsList).get("light_frequency");
                if (selected == null) {
                    advancedActivity2.this.back_main_function();
                } else {
                    final String lightFrequency = selected;

                    advancedActivity2.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (lightFrequency.equals("")) {
                                advancedActivity2.this.lightSource50Radio.setChecked(true);
                            } else if (lightFrequency.equals("")) {
                                advancedActivity2.this.lightSource60Radio.setChecked(true);
                            }

                        }
                    });
                }


            }
        });

    }

    /**
     * Starts a new thread for each call, with no pool and no ordering between calls. Runnables
     * that change views must post back through runOnUiThread.
     */
    public void runOnWorkThread(Runnable runnable)
    {

        Thread thread = new Thread(runnable);
        thread.start();
    }


}
