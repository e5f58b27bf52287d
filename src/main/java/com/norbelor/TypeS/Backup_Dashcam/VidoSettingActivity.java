/*
 * Shows and changes three dashcam video settings on the camera held by the application object:
 * loop-recording length, parking (timelapse) recording and collision sensor sensitivity. On
 * creation it reads each current value from SettingActivity2.this_obj_value.getSettingsList and
 * each list of allowed options from mCamera.getSettingOptions, splits the option string on ";" and
 * checks the matching radio button; if the settings list is still null it asks the application's
 * m_retrycmd to fetch it instead, and callbackfunction repeats the same load. A click compares the
 * chosen value with the cached one and, only when they differ, posts a UI task and starts a worker
 * thread with a command task. A non-zero error code, a screen-off broadcast or a
 * close-system-dialogs broadcast ends the screen.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.command.SensitivityWorkRequest;
import app.command.VideoFlagResetTask;
import app.command.VideoLoopRecordTask;
import app.command.VideoPanelRevealTask;
import app.command.VideoPanelShowTask;
import app.command.VideoParkRecordTask;

import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;
import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.fncamera.OnRemoteCameraListener;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class VidoSettingActivity extends AppCompatActivity {
    /**
     * One-permit semaphore so only one status message is on screen at a time: showToast takes the
     * permit and Recrod_status_Task gives it back after hiding the message.
     */
    public Semaphore toastSemaphore = new Semaphore(1);
    public RadioButton sensitivityLevel4Button;
    public RadioButton sensitivityLevel3Button;
    public RadioButton sensitivityLevel2Button;
    public RadioButton sensitivityLevel1Button;
    public RadioButton sensitivityOffButton;
    public RadioButton park1sButton;
    public RadioButton park5sButton;
    public RadioButton park10sButton;
    public RadioButton parkOffButton;
    /**
     * Current loop-recording value copied from the settings list at load, for example "1 min";
     * sendVideoCyclic compares clicks against it and updateMinCycleSelection maps it to a button,
     * so it must be non-null before either runs.
     */
    public String falg_check_min;
    /**
     * Current sensitivity value from the settings list, one of "off" or "level1" to "level4" as
     * matched in updateSensitivitySelection; null until the sensitivity load succeeds.
     */
    public String falg_lv;
    /**
     * Allowed loop-recording values, the camera's "param" string split on ";"; the click handler
     * reads entries 1 to 3, so at least four entries are needed.
     */
    public String[] video_cyclic_array;
    /**
     * Allowed parking values split the same way; the click handler reads entries 0, 1, 3 and 4, so
     * at least five entries are needed.
     */
    public String[] park_recrod_array;
    /**
     * Allowed sensitivity values split the same way; the click handler reads entries 0 to 4.
     */
    public String[] sensor_sensitivity_array;
    public String[] sensor_sensitivity_array2;
    public String[] auto_screen_poweroff_array;
    public SegmentedGroup minSegmentGroup;
    public SegmentedGroup sensitivityGroup;
    public SegmentedGroup parkRecordGroup;
    public RadioButton minOffButton;
    public RadioButton min5Button;
    public RadioButton min3Button;
    public RadioButton min1Button;
    /**
     * Current parking value from the settings list, such as "off" or "5000000 sec", compared by
     * sendParkRecord and mapped to a button by updateParkRecordSelection.
     */
    public String park_recrod;
    public ProgressDialog progressDialog;
    public String TAG = "Type_S_Drive";
    public String logPrefix = "VidoSettingActivity - ";
    public AlertDialog dialog;
    /**
     * Overlay that showToast makes visible and Recrod_status_Task sets to GONE about 700 ms later;
     * recordStatusText inside it carries the message.
     */
    public View recordStatusView;
    public TextView recordStatusText;
    public TextView sensitivityHintText;
    public TextView parkHintText;
    /**
     * Task most recently scheduled by showToast; the task cancels itself through this field when
     * it runs.
     */
    public Recrod_status_Task statusTask;

    public View closeView;
    public View closeLayoutView;

    public VidoSettingActivity() {
        new AtomicInteger(1);
    }

    /**
     * Compares value with the cached falg_lv: when it differs, VideoFlagResetTask goes to the UI
     * thread and SensitivityWorkRequest runs with the type and value on a new thread from
     * runOnWorkThread; when equal, no command is sent. For example falg_lv "level2" and a click
     * sending "level2" only reselects and logs.
     */
    public static void sendSensitivityLevel(VidoSettingActivity activity, String type, String value) {

        if (!activity.falg_lv.equals(value)) {
            activity.runOnUiThread(new VideoFlagResetTask(activity));
            activity.runOnWorkThread(new SensitivityWorkRequest(activity, type, value));
            return;
        }
        // The click has already moved the radio check, so re-checking the button for the cached
        // value keeps the shown state equal to falg_lv.
        activity.updateSensitivitySelection();
        String tag = activity.TAG;
        StringBuilder sb2 = new StringBuilder();
        sb2.append(activity.logPrefix);
        sb2.append("sendmessage_lvseg -> the same button...return");
        Log.e(tag, sb2.toString());
    }

    /**
     * Same pattern for parking recording: a value different from park_recrod shows
     * VideoPanelShowTask on the UI thread and runs VideoParkRecordTask on a worker thread, while
     * an equal value only restores the selection and logs.
     */
    public static void sendParkRecord(VidoSettingActivity activity, String type, String value) {

        if (!activity.park_recrod.equals(value)) {
            activity.runOnUiThread(new VideoPanelShowTask(activity));
            activity.runOnWorkThread(new VideoParkRecordTask(activity, type, value));
            return;
        }
        activity.updateParkRecordSelection();
        String tag = activity.TAG;
        StringBuilder sb2 = new StringBuilder();
        sb2.append(activity.logPrefix);
        sb2.append("sendmessage_park_recrod -> the same button...return");
        Log.e(tag, sb2.toString());
    }


    /**
     * Same pattern for loop recording, keyed on falg_check_min, with VideoPanelRevealTask on the
     * UI thread and VideoLoopRecordTask on a worker thread.
     */
    public static void sendVideoCyclic(VidoSettingActivity activity, String type, String value) {

        if (!activity.falg_check_min.equals(value)) {
            activity.runOnUiThread(new VideoPanelRevealTask(activity));
            activity.runOnWorkThread(new VideoLoopRecordTask(activity, type, value));
            return;
        }
        activity.updateMinCycleSelection();
        String tag = activity.TAG;
        StringBuilder sb2 = new StringBuilder();
        sb2.append(activity.logPrefix);
        sb2.append("sendmessage_minoff2 -> the same button...return");
        Log.e(tag, sb2.toString());
    }

    /**
     * Registered on the shared camera in onResume; only onNotification acts, and every other
     * callback is empty.
     */
    public OnRemoteCameraListener remoteCameraListener = new OnRemoteCameraListener() {
        @Override
        public void onNotification(int type, HashMap<String, Object> params) {
            // notification 37: hold the camera session again
            if (type == 37) {
                // sessionHolder runs on its own thread so the notification callback returns
                // without waiting for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ((ExampleApplication) getApplication()).mCamera.sessionHolder();
                    }
                }).start();
            }
        }

        @Override
        public void onCameraUnstableAndReconnectSuccess() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onFileTransfer(Object source, File file, String path, long transferred, long total,
                HashMap<String, Object> params, FNDataTransferStatus status) {
        }

        @Override
        public void onThumbTransfer(Object source, File file, String path, long transferred, long total,
                HashMap<String, Object> params, boolean done, FNDataTransferStatus status) {
        }
    };

    /**
     * Sets all four loop-recording buttons to the same enabled state; both branches touch the same
     * buttons and differ only in the flag.
     */
    public static void setMinCycleButtonsEnabled(VidoSettingActivity activity, boolean enabled) {
        if (enabled) {
            activity.minOffButton.setEnabled(true);
            activity.min1Button.setEnabled(true);
            activity.min3Button.setEnabled(true);
            activity.min5Button.setEnabled(true);
        } else {
            activity.minOffButton.setEnabled(false);
            activity.min1Button.setEnabled(false);
            activity.min3Button.setEnabled(false);
            activity.min5Button.setEnabled(false);
        }
    }

    /**
     * Sets all five sensitivity buttons, off and levels 1 to 4, to the same enabled state.
     */
    public static void setSensitivityButtonsEnabled(VidoSettingActivity activity, boolean enabled) {
        if (enabled) {
            activity.sensitivityOffButton.setEnabled(true);
            activity.sensitivityLevel1Button.setEnabled(true);
            activity.sensitivityLevel2Button.setEnabled(true);
            activity.sensitivityLevel3Button.setEnabled(true);
            activity.sensitivityLevel4Button.setEnabled(true);
        } else {
            activity.sensitivityOffButton.setEnabled(false);
            activity.sensitivityLevel1Button.setEnabled(false);
            activity.sensitivityLevel2Button.setEnabled(false);
            activity.sensitivityLevel3Button.setEnabled(false);
            activity.sensitivityLevel4Button.setEnabled(false);
        }
    }

    /**
     * Sets all four parking buttons to the same enabled state.
     */
    public static void setParkRecordButtonsEnabled(VidoSettingActivity activity, boolean enabled) {
        if (enabled) {
            activity.parkOffButton.setEnabled(true);
            activity.park10sButton.setEnabled(true);
            activity.park5sButton.setEnabled(true);
            activity.park1sButton.setEnabled(true);
        } else {
            activity.parkOffButton.setEnabled(false);
            activity.park10sButton.setEnabled(false);
            activity.park5sButton.setEnabled(false);
            activity.park1sButton.setEnabled(false);
        }
    }

    /**
     * Checks the loop button matching falg_check_min; "10 min" selects the minoff2 button, which
     * is also what that button sends. A value matching none of the four strings leaves the check
     * state as it is.
     */
    public final void updateMinCycleSelection() {
        if (falg_check_min.equals("10 min")) {
            minOffButton.setChecked(true);
        } else if (falg_check_min.equals("1 min")) {
            min1Button.setChecked(true);
        } else if (falg_check_min.equals("3 min")) {
            min3Button.setChecked(true);
        } else if (falg_check_min.equals("5 min")) {
            min5Button.setChecked(true);
        }
    }

    /**
     * Checks the parking button for park_recrod and sets the hint: "off" clears and hides it,
     * while "10000000 sec", "5000000 sec" and "1000000 sec" select p3, p2 and p1 and show their
     * descriptions. Any other string changes nothing.
     */
    public final void updateParkRecordSelection() {
        if (park_recrod.equals("off")) {
            parkOffButton.setChecked(true);
            parkHintText.setText("");
            parkHintText.setVisibility(View.INVISIBLE);
        } else if (park_recrod.equals("10000000 sec")) {
            park10sButton.setChecked(true);
            parkHintText.setText(getString(R.string.dashCam_video_setting_park_record_10s_description));
            parkHintText.setVisibility(View.VISIBLE);
        } else if (park_recrod.equals("5000000 sec")) {
            parkHintText.setText(getString(R.string.dashCam_video_setting_park_record_5s_description));
            park5sButton.setChecked(true);
            parkHintText.setVisibility(View.VISIBLE);
        } else if (park_recrod.equals("1000000 sec")) {
            parkHintText.setText(getString(R.string.dashCam_video_setting_park_record_1s_description));
            park1sButton.setChecked(true);
            parkHintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the sensitivity button for falg_lv; only level1 and level4 show a hint text, while
     * off, level2 and level3 clear it and make it INVISIBLE, which keeps its space in the layout.
     * An unmatched value changes nothing.
     */
    public final void updateSensitivitySelection() {

        if (falg_lv.equals("off")) {
            sensitivityOffButton.setChecked(true);
            sensitivityHintText.setText("");
            sensitivityHintText.setVisibility(View.INVISIBLE);
        } else if (falg_lv.equals("level1")) {
            sensitivityLevel1Button.setChecked(true);
            sensitivityHintText.setText(getString(R.string.dashCam_video_setting_sensitive_level_1));
            sensitivityHintText.setVisibility(View.VISIBLE);
        } else if (falg_lv.equals("level2")) {
            sensitivityLevel2Button.setChecked(true);
            sensitivityHintText.setText("");
            sensitivityHintText.setVisibility(View.INVISIBLE);
        } else if (falg_lv.equals("level3")) {
            sensitivityLevel3Button.setChecked(true);
            sensitivityHintText.setText("");
            sensitivityHintText.setVisibility(View.INVISIBLE);
        } else if (falg_lv.equals("level4")) {
            sensitivityLevel4Button.setChecked(true);
            sensitivityHintText.setText(getString(R.string.dashCam_video_setting_sensitive_level_4));
            sensitivityHintText.setVisibility(View.VISIBLE);
        }
    }

    //定義事件函式(View 便是觸發事件時所取得的元件)
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //判斷觸發事件的按鈕 ID
            switch (v.getId()) {
                // Both close views finish the activity without sending anything.
                case R.id.close:
                    finish();
                    break;
                case R.id.close_layout:
                    finish();
                    break;
                case R.id.minoff2:
                    // minoff2 sends the literal "10 min" rather than an array entry, matching
                    // updateMinCycleSelection; the other loop buttons send video_cyclic_array
                    // entries 3, 2 and 1 for min52, min32 and min12.
                    sendVideoCyclic(VidoSettingActivity.this, "video_cyclic", "10 min");
                    break;
                case R.id.min52:
                    sendVideoCyclic(VidoSettingActivity.this, "video_cyclic", video_cyclic_array[3]);
                    break;
                case R.id.min32:
                    sendVideoCyclic(VidoSettingActivity.this, "video_cyclic", video_cyclic_array[2]);
                    break;
                case R.id.min12:
                    sendVideoCyclic(VidoSettingActivity.this, "video_cyclic", video_cyclic_array[1]);
                    break;
                case R.id.poff:
                    // Parking buttons send under type "video_timelapse" with entries 0, 4, 3 and 1
                    // for poff, p3, p2 and p1; the hint is set right after sendParkRecord whether
                    // or not a command was sent.
                    sendParkRecord(VidoSettingActivity.this, "video_timelapse", park_recrod_array[0]);
                    parkHintText.setText("");
                    parkHintText.setVisibility(View.INVISIBLE);
                    break;
                case R.id.p3:
                    sendParkRecord(VidoSettingActivity.this, "video_timelapse", park_recrod_array[4]);
                    parkHintText.setText(getString(R.string.dashCam_video_setting_park_record_10s_description));
                    parkHintText.setVisibility(View.VISIBLE);
                    break;
                case R.id.p2:
                    sendParkRecord(VidoSettingActivity.this, "video_timelapse", park_recrod_array[3]);
                    parkHintText.setText(getString(R.string.dashCam_video_setting_park_record_5s_description));
                    parkHintText.setVisibility(View.VISIBLE);
                    break;
                case R.id.p1:
                    sendParkRecord(VidoSettingActivity.this, "video_timelapse", park_recrod_array[1]);
                    parkHintText.setText(getString(R.string.dashCam_video_setting_park_record_1s_description));
                    parkHintText.setVisibility(View.VISIBLE);
                    break;
                case R.id.lvoff:
                    // Sensitivity buttons send entries 0 to 4 in order; the hint text follows the
                    // same rule as updateSensitivitySelection, shown only for level 1 and level 4.
                    sendSensitivityLevel(VidoSettingActivity.this, "sensor_sensitivity", sensor_sensitivity_array[0]);
                    sensitivityHintText.setText("");
                    sensitivityHintText.setVisibility(View.INVISIBLE);
                    break;
                case R.id.lv1:
                    sendSensitivityLevel(VidoSettingActivity.this, "sensor_sensitivity", sensor_sensitivity_array[1]);
                    sensitivityHintText.setText(getString(R.string.dashCam_video_setting_sensitive_level_1));
                    sensitivityHintText.setVisibility(View.VISIBLE);
                    break;
                case R.id.lv2:
                    sendSensitivityLevel(VidoSettingActivity.this, "sensor_sensitivity", sensor_sensitivity_array[2]);
                    sensitivityHintText.setText("");
                    sensitivityHintText.setVisibility(View.INVISIBLE);
                    break;
                case R.id.lv3:
                    sendSensitivityLevel(VidoSettingActivity.this, "sensor_sensitivity", sensor_sensitivity_array[3]);
                    sensitivityHintText.setText("");
                    sensitivityHintText.setVisibility(View.INVISIBLE);
                    break;
                case R.id.lv4:
                    sendSensitivityLevel(VidoSettingActivity.this, "sensor_sensitivity", sensor_sensitivity_array[4]);
                    sensitivityHintText.setText(getString(R.string.dashCam_video_setting_sensitive_level_4));
                    sensitivityHintText.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Each call starts a new plain thread, so two requests started back to back have no guaranteed
     * order between them.
     */
    public final void runOnWorkThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Disconnects the shared camera, then finishes this activity and the SettingActivity2 instance
     * held in this_obj_value, so both settings screens close.
     */
    public void back_main_function() {

        ExampleApplication mExampleApp = (ExampleApplication) getApplication();
        mExampleApp.mCamera.disconnect();
        finish();
        SettingActivity2.this_obj_value.finish();

    }

    /**
     * Repeats the settings load from onCreate: when the settings list's "errorCode" is 0 it loads
     * loop, parking and sensitivity options in that order. back_main_function does not return from
     * this method, so after a failed step the following steps still run.
     */
    public void callbackfunction() {
        Object getSession = SettingActivity2.this_obj_value.getSettingsList.get("errorCode");
        Integer zero = 0;
        // equals against an Integer 0 means the code must be stored as an Integer; a Long 0 would
        // not match and would take the exit path.
        if (getSession.equals(zero)) {
            HashMap<String, Object> settingsList1 =
                    ((ExampleApplication) getApplication()).mCamera.getSettingOptions(
                            "video_cyclic");
            String prefix = this.logPrefix;
            StringBuilder sb = new StringBuilder();
            sb.append(prefix);
            sb.append("onCreate -> getSettingOptions...TYPE_VIDEO_CYCLIC result:");
            sb.append(settingsList1.get("errorCode"));
            Object errorCode = settingsList1.get("errorCode");
            if (errorCode.equals(zero)) {
                String videoCyclicOptions = (String) settingsList1.get("param");
                // For example a param of "off;1 min;3 min;5 min" would split into four entries,
                // indices 0 to 3.
                video_cyclic_array = videoCyclicOptions.split(";");
                // The current value comes from the activity-wide settings list, while the allowed
                // options come from the camera call above.
                falg_check_min = (String) SettingActivity2.this_obj_value.getSettingsList.get("video_cyclic");
                updateMinCycleSelection();
            } else {
                back_main_function();
            }
            HashMap<String, Object> settingsList2 =
                    ((ExampleApplication) getApplication()).mCamera.getSettingOptions(
                            "video_timelapse");
            String prefix2 = this.logPrefix;
            StringBuilder sb2 = new StringBuilder();
            sb2.append(prefix2);
            sb2.append("onCreate -> getSettingOptions...video_timelapse:");
            sb2.append(settingsList2.get("errorCode"));
            errorCode = settingsList2.get("errorCode");
            if (errorCode.equals(zero)) {
                String videoCyclicOptions2 = (String) settingsList2.get("param");
                // Split result becomes park_recrod_array, whose entries 0 to 4 are read by the
                // parking buttons.
                String[] arrayOfString = videoCyclicOptions2.split(";");
                park_recrod_array = arrayOfString;
                String splitString2 = (String) SettingActivity2.this_obj_value.getSettingsList.get("video_timelapse");
                park_recrod = splitString2;
                updateParkRecordSelection();
            } else {
                back_main_function();
            }
            // Unlike the two steps above, the sensitivity error code is read from the same map as
            // its "param".
            HashMap<String, Object> map = ((HashMap) ((ExampleApplication) getApplication()).mCamera.getSettingOptions("sensor_sensitivity"));
            Object sensorError = map.get("errorCode");
            if (sensorError.equals(zero)) {
                String prefix3 = this.logPrefix;
                StringBuilder sb3 = new StringBuilder();
                sb3.append(prefix3);
                sb3.append("onCreate -> getSettingOptions...TYPE_SENSOR_SENSITIVITY sensor_sensitivity:");
                sb3.append(map.get("param"));
                String senarray = (String) map.get("param");
                sensor_sensitivity_array = senarray.split(";");
                String splitStringSensor = (String) SettingActivity2.this_obj_value.getSettingsList.get("sensor_sensitivity");
                falg_lv = splitStringSensor;
                updateSensitivitySelection();
            } else {
                back_main_function();
            }
        } else {
            back_main_function();
        }
    }

    public ScreenOffReceiver screenReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON stops the display timing out while this screen is shown; a
        // screen-off broadcast would otherwise finish it through ScreenOffReceiver.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.videosetting);

        progressDialog = new ProgressDialog(this);
        // A ColorDrawable of 0 is fully transparent, so only the custom progress layout is
        // visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        sensitivityHintText = findViewById(R.id.gserwarm);
        parkHintText = findViewById(R.id.park_setting_text);


        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // Showing once creates the dialog, which builds its own layout; dismissing at once and
        // then calling setContentView leaves my_progress as the content for later shows.
        progressDialog.show();
        progressDialog.dismiss();
        progressDialog.setContentView(R.layout.my_progress);


        // Confirmation dialog built from deletfile_dialog with the recording_tryage message; it is
        // not cancelable, so only its button, which just dismisses it, closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        dialog.setCancelable(false);
        LayoutInflater inflater = dialog.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.deletfile_dialog, null);
        TextView deviceMessage = dialogView.findViewById(R.id.message_txt);


        TextView title = dialogView.findViewById(R.id.title_text);

        deviceMessage.setText(getString(R.string.recording_tryage));
        Button cancelBtn = dialogView.findViewById(R.id.deviceName_ok);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(dialogView);


        recordStatusView = findViewById(R.id.dialg_record_status);
        recordStatusText = findViewById(R.id.dialg_record_status_txt);


        minSegmentGroup = findViewById(R.id.minseg2);
        // Selected segments are tinted with the blue, the text on them with black; the other two
        // groups use the same colors.
        minSegmentGroup.setTintColor(Color.parseColor("#0092D4"), Color.parseColor("#000000"));

        closeView = findViewById(R.id.close);
        closeLayoutView = findViewById(R.id.close_layout);
        closeView.setOnClickListener(clickListener);
        closeLayoutView.setOnClickListener(clickListener);

        //停车录影
        parkRecordGroup = findViewById(R.id.park_recrd);
        parkRecordGroup.setTintColor(Color.parseColor("#0092D4"), Color.parseColor("#000000"));
        //碰撞灵敏
        sensitivityGroup = findViewById(R.id.lvseg);
        sensitivityGroup.setTintColor(Color.parseColor("#0092D4"), Color.parseColor("#000000"));

        minOffButton = findViewById(R.id.minoff2);
        min5Button = findViewById(R.id.min52);
        min3Button = findViewById(R.id.min32);
        min1Button = findViewById(R.id.min12);
        parkOffButton = findViewById(R.id.poff);
        park10sButton = findViewById(R.id.p3);
        park5sButton = findViewById(R.id.p2);
        park1sButton = findViewById(R.id.p1);
        sensitivityOffButton = findViewById(R.id.lvoff);
        sensitivityLevel4Button = findViewById(R.id.lv4);
        sensitivityLevel3Button = findViewById(R.id.lv3);
        sensitivityLevel2Button = findViewById(R.id.lv2);
        sensitivityLevel1Button = findViewById(R.id.lv1);

        // All thirteen setting buttons share clickListener, which tells them apart by view id.
        minOffButton.setOnClickListener(clickListener);
        min5Button.setOnClickListener(clickListener);
        min3Button.setOnClickListener(clickListener);
        min1Button.setOnClickListener(clickListener);
        parkOffButton.setOnClickListener(clickListener);
        park10sButton.setOnClickListener(clickListener);
        park5sButton.setOnClickListener(clickListener);
        park1sButton.setOnClickListener(clickListener);
        sensitivityOffButton.setOnClickListener(clickListener);
        sensitivityLevel4Button.setOnClickListener(clickListener);
        sensitivityLevel3Button.setOnClickListener(clickListener);
        sensitivityLevel2Button.setOnClickListener(clickListener);
        sensitivityLevel1Button.setOnClickListener(clickListener);

        // With no settings list loaded yet the request goes to m_retrycmd with getsetting_flag2
        // and this activity; the cached values stay null and no button is checked here.
        if (SettingActivity2.this_obj_value.getSettingsList == null) {
            ((ExampleApplication) getApplication()).m_retrycmd.touch_trigger(retrycmd.getsetting_flag2, this);

        } else {
            String instanceMessage = logPrefix + "onCreate -> VideoSettingActivity" + SettingActivity2.this_obj_value;

            String settingsMessage = logPrefix + "onCreate -> VideoSettingActivity" + SettingActivity2.this_obj_value.getSettingsList;
            Object getSession = SettingActivity2.this_obj_value.getSettingsList.get("errorCode");
            Integer zero = 0;
            // Same three-step load as callbackfunction; a non-zero code at any step closes both
            // settings screens through back_main_function.
            if (getSession.equals(zero)) {
                HashMap<String, Object> settingsList1 =
                        ((ExampleApplication) getApplication()).mCamera.getSettingOptions(
                                "video_cyclic");
                String prefix = this.logPrefix;
                StringBuilder sb = new StringBuilder();
                sb.append(prefix);
                sb.append("onCreate -> getSettingOptions...TYPE_VIDEO_CYCLIC result:");
                sb.append(settingsList1.get("errorCode"));
                Object errorCode = settingsList1.get("errorCode");
                if (errorCode.equals(zero)) {
                    String videoCyclicOptions = (String) settingsList1.get("param");
                    video_cyclic_array = videoCyclicOptions.split(";");
                    falg_check_min = (String) SettingActivity2.this_obj_value.getSettingsList.get("video_cyclic");
                    updateMinCycleSelection();
                } else {
                    back_main_function();
                }
                HashMap<String, Object> settingsList2 =
                        ((ExampleApplication) getApplication()).mCamera.getSettingOptions(
                                "video_timelapse");
                errorCode = settingsList2.get("errorCode");
                if (errorCode.equals(zero)) {
                    String prefix2 = this.logPrefix;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(prefix2);
                    sb2.append("onCreate -> getSettingOptions...video_timelapse:");
                    sb2.append(settingsList2.get("param"));
                    String videoCyclicOptions2 = (String) settingsList2.get("param");
                    String[] arrayOfString = videoCyclicOptions2.split(";");
                    park_recrod_array = arrayOfString;
                    String splitString2 = (String) SettingActivity2.this_obj_value.getSettingsList.get("video_timelapse");
                    park_recrod = splitString2;
                    updateParkRecordSelection();
                } else {
                    back_main_function();
                }
                // The raw HashMap cast matches the map type used for the other two option calls.
                HashMap<String, Object> map = ((HashMap) ((ExampleApplication) getApplication()).mCamera.getSettingOptions("sensor_sensitivity"));
                String prefix3 = this.logPrefix;
                StringBuilder sb3 = new StringBuilder();
                sb3.append(prefix3);
                sb3.append("onCreate -> getSettingOptions...TYPE_SENSOR_SENSITIVITY sensor_sensitivity:");
                sb3.append(map.get("errorCode"));
                Object sens_error = map.get("errorCode");
                if (sens_error.equals(zero)) {
                    String senarray = (String) map.get("param");
                    sensor_sensitivity_array = senarray.split(";");
                    String splitStringSensor = (String) SettingActivity2.this_obj_value.getSettingsList.get("sensor_sensitivity");
                    falg_lv = splitStringSensor;
                    updateSensitivitySelection();
                } else {
                    back_main_function();
                }
            } else {
                back_main_function();
            }
        }

        // 注册屏幕状态监听receiver
        screenReceiver = new ScreenOffReceiver();
        // Registered at the end of onCreate and unregistered in onDestroy, so the receiver lives
        // exactly as long as the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    // 监听返回键点击事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press, repeat count 0, finishes the activity; the event still goes to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();
        ExampleApplication mExampleApp = (ExampleApplication) this.getApplication();
        // Registering on each resume routes camera notifications to this screen's listener while
        // it is in front.
        mExampleApp.mCamera.setRemoteCameraListener(remoteCameraListener);
    }

    /**
     * Runs on the Timer thread: the view change is posted to the UI thread because views must be
     * touched there, then the task cancels itself and returns the semaphore permit so the next
     * showToast can go ahead.
     */
    public class Recrod_status_Task extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    recordStatusView.setVisibility(View.GONE);
                }
            });
            statusTask.cancel();
            toastSemaphore.release();
        }
    }

    /**
     * Show toast message
     *
     * @param msg the message
     */
    public void showToast(String msg) {
        // Blocks the caller until the previous message's task has released the permit, up to about
        // 700 ms; the task posts to the UI thread without waiting, so a UI-thread caller waiting
        // here still gets the permit. If interrupted, the stack trace is printed and the message
        // is shown anyway.
        try {
            toastSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Each call makes a new daemon Timer, so a pending timer never keeps the process alive.
        Timer taskTimer = new Timer(true);
        recordStatusView.setVisibility(View.VISIBLE);
        recordStatusText.setText(msg);
        statusTask = new Recrod_status_Task();
        // The message stays visible for 700 ms before Recrod_status_Task hides it.
        taskTimer.schedule(statusTask, 700);
    }

    /**
     * 定义一个BroadcastReceiver，监听与屏幕状态更改有关的事件
     */
    public class ScreenOffReceiver extends BroadcastReceiver {

        /**
         * Either broadcast finishes the activity; the action string is compared with equals, so it
         * must be non-null.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 当接收到cancel或自动熄屏时，finish当前activity
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) || action.equals(Intent.ACTION_SCREEN_OFF)) {
                // 状态更改，finish当前activity
                finish();
            }
        }
    }

    /**
     * When the font scale is not 1, for example 1.3, the configuration is replaced by defaults
     * whose fontScale is 1; setToDefaults resets every field of the configuration, not only
     * fontScale, before updateConfiguration applies it.
     */
    @Override
    public Resources getResources() {
        Resources r = super.getResources();
        // keep text size independent of the system font scale
        if (r.getConfiguration().fontScale != 1) {
            Configuration c = new Configuration();
            c.setToDefaults();
            r.updateConfiguration(c, r.getDisplayMetrics());
        }
        return r;
    }
}
