/*
 * Shows and changes a connected camera's photo resolution, time stamp, sensor rotation, night mode
 * and video EV, using segmented radio groups and a seek bar. onCreate reads the current values
 * from the settings map held by SettingActivity2. When that map is still null, it asks the
 * application's retry command to fetch the map, and callbackfunction later repeats the same
 * loading. A click goes through clickListener to one of the static send methods. These skip the
 * camera when the value is already current, and otherwise start a UI task plus a command task on a
 * fresh worker thread. Camera calls run on worker threads and post UI changes back with
 * runOnUiThread, while a broadcast receiver closes the screen on screen-off or when system dialogs
 * close.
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
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.command.CameraNightModeTask;
import app.command.CameraPanelRevealTask;
import app.command.CameraPanelShowTask;
import app.command.CameraProgressRevealTask;
import app.command.CameraProgressShowTask;
import app.command.CameraRestartTask;
import app.command.CameraSettingRetryTask;
import app.command.CameraSettingTask;
import app.util.TextHelper;

import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class CameraSettingActivity extends AppCompatActivity {

    public String TAG = "Type_S_Drive";
    public String logPrefix = "CameraSettingActivity - ";

    public View closeLayout, closeButton;
    /**
     * Option values from the camera's photo_resolution list, split on ';'. clickListener maps the
     * 3M, 5M and 8M buttons to indices 0, 1 and 2, so the list must hold at least three entries in
     * that order.
     */
    public String[] photoResolutions;

    public ProgressDialog progressDialog;
    public SegmentedGroup resolutionGroup;
    public SegmentedGroup rotateGroup;
    public SegmentedGroup timeStampGroup;
    public SegmentedGroup nightModeGroup;
    public RadioButton resolution8mRadio, resolution5mRadio, resolution3mRadio,
            stampOffRadio, stampDateRadio, stampOnlyRadio,
            rotateUpRadio, rotateDownRadio, nightOffRadio, nightDayRadio, nightNightRadio, nightAutoRadio;
    /**
     * Current camera values as strings. The send methods compare a clicked option against them to
     * skip commands that change nothing, and the update...Ui methods read them, so they must be
     * set before either runs.
     */
    public String currentRotate;
    public String currentStamp;
    public String currentResolution;
    /**
     * Copy of currentRotate taken when the settings are loaded in onCreate or callbackfunction.
     */
    public String sensorRotate;
    /**
     * stampOptions indices 0, 1 and 2 map to the off, date/time and date-only buttons.
     * rotateOptions index 1 maps to the up button and index 0 to the down button.
     */
    public String[] stampOptions, rotateOptions;
    public View recordStatusView;
    public TextView recordStatusText;
    public AlertDialog dialog;
    public Recrod_status_Task statusTask;
    /**
     * Holds a single permit, so at most one status message is on screen at a time. showToast takes
     * the permit and Recrod_status_Task gives it back.
     */
    public Semaphore toastSemaphore = new Semaphore(1);
    public ScreenReceiver screenReceiver;
    /**
     * Night mode as read from the camera or last requested: 0 is off, 1 is night and 2 is auto,
     * matching the radio buttons checked in updateNightModeUi.
     */
    public int nightMode;
    public AppCompatSeekBar seekBar_bn;

    /**
     * Nine EV values in seek bar order. The seek bar position divided by evStep indexes this
     * array, so the order must match the bar from left to right.
     */
    public String[] video_ev_array = new String[]{"-2.0", "-1.5", "-1.0", "-0.5", "0.0", "+0.5", "+1.0", "+1.5", "+2.0"};
    public TextView point_value;
    public int evIndex;//index for array
    /**
     * Stays 0 until the settings list has been read. Both seek bar callbacks return early while it
     * is 0, which also keeps onProgressChanged from dividing by zero.
     */
    public int evStep = 0;// seek bar step per EV value
    public static final String TYPE_VIDEO_FISHEYE_MODE = "video_fisheye_mode";
    /**
     * Last EV value the camera accepted. A failed change uses it to move the seek bar back to
     * where it was.
     */
    public String currentEv;

    /**
     * Set in onCreate from MainActivity2's mode. setResolutionEnabled and updateResolutionUi read
     * it to keep 8M unavailable in 360 mode.
     */
    public boolean is360Mode = false;

    /**
     * Shows message in the status view and schedules Recrod_status_Task to hide it after 700 ms,
     * on a daemon timer that does not keep the process alive. If a previous message is still
     * showing, acquire blocks the calling thread until that task releases the permit. If the wait
     * is interrupted, the message is shown anyway.
     */
    public void showToast(final String message) {
        try {
            toastSemaphore.acquire();  // 取得呼叫許可證
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Timer timer = new Timer(true);
        recordStatusView.setVisibility(View.VISIBLE);
        recordStatusText.setText(message);
        statusTask = new Recrod_status_Task();
        timer.schedule(statusTask, 700);
    }

    /**
     * Clicking a radio button checks it even when nothing is sent. The same-value branch therefore
     * calls updateRotateUi to move the check back onto the current value. A different value runs
     * CameraProgressShowTask on the UI thread and CameraRestartTask on a new worker thread, and
     * these two are not ordered against each other.
     */
    public static void sendSensorRotate(CameraSettingActivity activity, final String settingName, final String settingValue) {
        if (activity.currentRotate.equals(settingValue)) {
            activity.updateRotateUi();
            Log.e(activity.TAG, activity.logPrefix + "sendmessage_TYPE_SENSOR_ROTATE -> the same button...return");
        } else {
            activity.runOnUiThread(new CameraProgressShowTask(activity));
            activity.runOnWorkThread(new CameraRestartTask(activity, settingName, settingValue));
        }
    }

    /**
     * Same pattern as sendSensorRotate for the time stamp. A repeated value only re-syncs the
     * buttons, and a new one pairs CameraProgressRevealTask with CameraSettingTask.
     */
    public static void sendPhotoStamp(CameraSettingActivity activity, final String settingName, final String settingValue) {
        if (activity.currentStamp.equals(settingValue)) {
            Log.e(activity.TAG, activity.logPrefix + "sendmessage_TYPE_PHOTO_STAMP -> the same button...return");
            activity.updateStampUi();
        } else {
            activity.runOnUiThread(new CameraProgressRevealTask(activity));
            activity.runOnWorkThread(new CameraSettingTask(activity, settingName, settingValue));
        }
    }

    public static void setRotateEnabled(CameraSettingActivity activity, boolean enabled) {
        if (enabled) {
            activity.rotateUpRadio.setEnabled(true);
            activity.rotateDownRadio.setEnabled(true);
        } else {
            activity.rotateUpRadio.setEnabled(false);
            activity.rotateDownRadio.setEnabled(false);
        }
    }

    public static void setStampEnabled(CameraSettingActivity activity, boolean enabled) {
        if (enabled) {
            activity.stampOffRadio.setEnabled(true);
            activity.stampDateRadio.setEnabled(true);
            activity.stampOnlyRadio.setEnabled(true);
        } else {
            activity.stampOffRadio.setEnabled(false);
            activity.stampDateRadio.setEnabled(false);
            activity.stampOnlyRadio.setEnabled(false);
        }
    }

    public static void setNightModeEnabled(CameraSettingActivity activity, boolean enabled) {
        if (enabled) {
            activity.nightOffRadio.setEnabled(true);
            activity.nightDayRadio.setEnabled(true);
            activity.nightNightRadio.setEnabled(true);
            activity.nightAutoRadio.setEnabled(true);
        } else {
            activity.nightOffRadio.setEnabled(false);
            activity.nightDayRadio.setEnabled(false);
            activity.nightNightRadio.setEnabled(false);
            activity.nightAutoRadio.setEnabled(false);
        }
    }

    /**
     * Enabling the group still leaves 8M disabled while is360Mode is set, so re-enabling after a
     * command never offers 8M in 360 mode. Disabling turns off all three buttons.
     */
    public static void setResolutionEnabled(CameraSettingActivity activity, boolean enabled) {
        if (enabled) {
            // 8M stays disabled in 360 mode
            if (activity.is360Mode) {
                activity.resolution8mRadio.setEnabled(false);
            } else {
                activity.resolution8mRadio.setEnabled(true);
            }
            activity.resolution5mRadio.setEnabled(true);
            activity.resolution3mRadio.setEnabled(true);
        } else {
            activity.resolution8mRadio.setEnabled(false);
            activity.resolution5mRadio.setEnabled(false);
            activity.resolution3mRadio.setEnabled(false);
        }
    }

    /**
     * Compares the requested mode as an int against nightMode. A new value pairs
     * CameraPanelRevealTask with CameraNightModeTask on a worker thread.
     */
    public static void sendNightMode(CameraSettingActivity activity, final int settingValue) {
        if (activity.nightMode == settingValue) {
            activity.updateNightModeUi();
            Log.e(activity.TAG, activity.logPrefix + "sendmessage_nightmode -> the same button...return");
        } else {
            activity.runOnUiThread(new CameraPanelRevealTask(activity));
            activity.runOnWorkThread(new CameraNightModeTask(activity, settingValue));
        }
    }

    /**
     * A repeated resolution only re-syncs the buttons. A new one pairs CameraPanelShowTask with
     * CameraSettingRetryTask on a worker thread.
     */
    public static void sendResolution(CameraSettingActivity activity, final String settingName, final String settingValue) {
        if (activity.currentResolution.equals(settingValue)) {
            activity.updateResolutionUi();
            Log.e(activity.TAG, activity.logPrefix + "sendmessage_resolution -> the same button...return");
        } else {
            activity.runOnUiThread(new CameraPanelShowTask(activity));
            activity.runOnWorkThread(new CameraSettingRetryTask(activity, settingName, settingValue));
        }
    }

    /**
     * Whenever the system font scale differs from 1, this replaces the configuration with the one
     * from TextHelper.createDefaultConfiguration. As a result, the user's font size setting does
     * not resize this screen's text.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {// 非默认值
            final Configuration configuration = TextHelper.createDefaultConfiguration();
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Maps the stamp values "off", "date/time" and "date" to their buttons. Any other value leaves
     * the current check unchanged, and a null currentStamp throws.
     */
    public final void updateStampUi() {
        if (currentStamp.equals("off")) {
            stampOffRadio.setChecked(true);
        } else if (currentStamp.equals("date/time")) {
            stampDateRadio.setChecked(true);
        } else if (currentStamp.equals("date")) {
            stampOnlyRadio.setChecked(true);
        }
    }

    /**
     * "on" checks the up button and "off" checks the down button. Both branches also write
     * MainActivity2's upordown_flag, so that flag follows every value loaded or re-synced here.
     */
    public final void updateRotateUi() {
        if (currentRotate.equals("on")) {
            MainActivity2.this_obj_value.upordown_flag = true;
            rotateUpRadio.setChecked(true);
        } else if (currentRotate.equals("off")) {
            MainActivity2.this_obj_value.upordown_flag = false;
            rotateDownRadio.setChecked(true);
        }
    }

    /**
     * nightDayRadio is never checked here. A value outside 0 to 2 leaves the current check as it
     * was.
     */
    public final void updateNightModeUi() {
        if (nightMode == 0) {
            nightOffRadio.setChecked(true);
        } else if (nightMode == 1) {
            nightNightRadio.setChecked(true);
        } else if (nightMode == 2) {
            nightAutoRadio.setChecked(true);
        }
    }

    /**
     * In 360 mode an "8M" value unchecks the 8M button instead of checking it, so no resolution
     * button appears selected.
     */
    public final void updateResolutionUi() {
        if (currentResolution.equals("8M")) {
            if (is360Mode)
                resolution8mRadio.setChecked(false);
            else
                resolution8mRadio.setChecked(true);
        } else if (currentResolution.equals("5M")) {
            resolution5mRadio.setChecked(true);
        } else if (currentResolution.equals("3M")) {
            resolution3mRadio.setChecked(true);
        }
    }

    /**
     * Closes this screen and the SettingActivity2 instance behind it. finish only requests the
     * close, so the caller keeps running after this returns; in onCreate, the later loading steps
     * still execute.
     */
    public void back_main_function() {
        finish();
        SettingActivity2.this_obj_value.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display from timing out while this screen is open. A timeout would send
        // ACTION_SCREEN_OFF, and ScreenReceiver would then close the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.camerasetting);

        progressDialog = new ProgressDialog(this);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // Showing the dialog once runs its creation, which sets ProgressDialog's own layout. The
        // setContentView call below happens after that, so my_progress is not replaced on the next
        // show.
        progressDialog.show();
        progressDialog.dismiss();
        progressDialog.setContentView(R.layout.my_progress);

        recordStatusView = findViewById(R.id.dialg_record_status);
        recordStatusText = findViewById(R.id.dialg_record_status_txt);

        seekBar_bn = findViewById(R.id.seekBar_bn);
        seekBar_bn.getProgressDrawable().setColorFilter(getResources().getColor(R.color.mainblue), PorterDuff.Mode.SRC_IN);

        resolutionGroup = findViewById(R.id.resolution_grouep);
        // Checked buttons get the blue tint and unchecked ones black. The other three groups use
        // the same colors.
        resolutionGroup.setTintColor(Color.parseColor("#0092D4"), Color.parseColor("#000000"));

        closeButton = findViewById(R.id.close);
        resolution8mRadio = findViewById(R.id.m8);
        resolution5mRadio = findViewById(R.id.m5);
        resolution3mRadio = findViewById(R.id.m3);
        // track close layout
        closeLayout = findViewById(R.id.close_layout);
        closeLayout.setOnClickListener(clickListener);
        resolution8mRadio.setOnClickListener(clickListener);
        resolution5mRadio.setOnClickListener(clickListener);
        resolution3mRadio.setOnClickListener(clickListener);

        nightModeGroup = findViewById(R.id.nightmode_group);
        nightModeGroup.setTintColor(Color.parseColor("#0092D4"), Color.parseColor("#000000"));
        nightOffRadio = findViewById(R.id.nightmode_off);
        nightDayRadio = findViewById(R.id.nightmode_day);
        nightNightRadio = findViewById(R.id.nightmode_night);
        nightAutoRadio = findViewById(R.id.nightmode_auto);
        nightOffRadio.setOnClickListener(clickListener);
        nightDayRadio.setOnClickListener(clickListener);
        nightNightRadio.setOnClickListener(clickListener);
        nightAutoRadio.setOnClickListener(clickListener);

        point_value = findViewById(R.id.point_value);

        timeStampGroup = findViewById(R.id.time_stamp_group);
        timeStampGroup.setTintColor(Color.parseColor("#0092D4"), Color.parseColor("#000000"));
        stampOffRadio = findViewById(R.id.time_stamp_off);
        stampDateRadio = findViewById(R.id.time_stamp_date);
        stampOnlyRadio = findViewById(R.id.time_stamp_only);
        stampOffRadio.setOnClickListener(clickListener);
        stampDateRadio.setOnClickListener(clickListener);
        stampOnlyRadio.setOnClickListener(clickListener);

        rotateGroup = findViewById(R.id.roate_group);
        rotateGroup.setTintColor(Color.parseColor("#0092D4"), Color.parseColor("#000000"));
        rotateUpRadio = findViewById(R.id.roate_up);
        rotateDownRadio = findViewById(R.id.roate_down);
        rotateUpRadio.setOnClickListener(clickListener);
        rotateDownRadio.setOnClickListener(clickListener);


        // Both the close button and the close layout simply finish this screen through
        // clickListener.
        closeButton.setOnClickListener(clickListener);

        //存檔的警告訊息
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);//enter send 不能自動消失
        LayoutInflater layoutinflater = dialog.getLayoutInflater();
        // This dialog is shown only when an EV change succeeds on the second try, after
        // stopRecord. Its message is the recording_tryage string.
        View deletefile_view = layoutinflater.inflate(R.layout.deletfile_dialog, null);
        final TextView mesagge_text = deletefile_view.findViewById(R.id.message_txt);
        final TextView title_text = deletefile_view.findViewById(R.id.title_text);
        mesagge_text.setText(getString(R.string.recording_tryage));
        Button in_btn = deletefile_view.findViewById(R.id.deviceName_ok);
        // The dialog cannot be cancelled, so this button is its only way to close.
        in_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }

        });
        dialog.setView(deletefile_view);

        //在360 mode, 不能選8MP
        if(MainActivity2.this_obj_value.now_mode.equals("360_all")) {
            // Disabling is done once here. Later calls to setResolutionEnabled keep the button
            // disabled because they read is360Mode.
            resolution8mRadio.setEnabled(false);
            is360Mode = true;
        } else {
            is360Mode = false;
        }

        // read the current night mode from the camera
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // The command bytes are sent as given. On errorCode 0 with a byte array param,
                // index 1 of the reply becomes the night mode. Any other reply leaves nightMode at
                // its default 0 and checks no night button.
                HashMap<String, Object> tempStatus = ((ExampleApplication) getApplication()).mCamera.sendCommand(new byte[]{0x04, 0x03, 0x03, 0x03});
                if (tempStatus.get("errorCode").equals(0)) {
                    Object value = tempStatus.get("param");
                    if (value instanceof byte[]) {
                        byte[] byteArray = (byte[]) value;
                        nightMode = byteArray[1];
                        // The radio buttons must be changed on the UI thread, so the check is
                        // posted back from the worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (nightMode == 0) {
                                    nightOffRadio.setChecked(true);
                                } else if (nightMode == 1) {
                                    nightNightRadio.setChecked(true);
                                } else if (nightMode == 2) {
                                    nightAutoRadio.setChecked(true);
                                }
                            }
                        });
                    }
                }
            }
        });


        //EV值
        seekBar_bn.setOnSeekBarChangeListener(new AppCompatSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Integer division turns any progress into an index into video_ev_array. It relies
                // on evStep having been set in onCreate or callbackfunction.
                if (evStep == 0)
                    return;
                // With evStep 12, progress 50 gives index 4 ("0.0") and progress 100 gives index 8
                // ("+2.0").
                evIndex = progress / evStep;
                point_value.setText("" + video_ev_array[evIndex]);

                // Snaps the bar to the chosen value. Index 7 gives (12+1)*7 = 91, which is not
                // over 100, so progress becomes 84. Index 8 gives 104, so progress is capped at
                // 100. Snapped values divide back to the same index, so the nested callback does
                // not change it again.
                if (((evStep + 1) * evIndex) > 100)
                    seekBar.setProgress(100);
                else
                    seekBar.setProgress(evIndex * evStep);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ignores touches until evStep is set, since evIndex would not be meaningful yet.
                if (evStep == 0)
                    return;
                // Shown before the worker starts so the user cannot move the bar again while the
                // camera is being set.
                progressDialog.show();

                runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        // First attempt. errorCode 0 stores the new value in currentEv and
                        // dismisses the progress dialog.
                        if (((ExampleApplication) getApplication()).mCamera.setSetting("video_ev", video_ev_array[evIndex]).get("errorCode").equals(0)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            currentEv = video_ev_array[evIndex];
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        } else {
                            ((ExampleApplication) getApplication()).mCamera.stopRecord();

                            // The same EV value is sent again only after stopRecord. Success here
                            // also shows the recording warning dialog.
                            HashMap<String, Object> videoEv = ((ExampleApplication) getApplication()).mCamera.setSetting("video_ev", video_ev_array[evIndex]);
                            if (videoEv.get("errorCode").equals(0)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        currentEv = video_ev_array[evIndex];
                                        progressDialog.dismiss();
                                        dialog.show();
                                    }
                                });
                            } else {
                                System.out.println("errrrrrrrrr" + videoEv.get("errorCode"));
                                // errorCode -13 shows the camera_busy message. Every other failure
                                // code shows fail_message.
                                if (videoEv.get("errorCode").equals(-13)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(getString(R.string.camera_busy));
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(getString(R.string.fail_message));
                                        }
                                    });
                                }

                                // After a failure on both attempts, the bar and label go back to
                                // currentEv, so the screen matches the camera again.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();

                                        //restore previous EV value
                                        int returnIndex = 0;
                                        // Scans for currentEv and positions the bar with the same
                                        // snapping rule as onProgressChanged. If currentEv matches
                                        // no entry, the bar stays where the user left it.
                                        for (String videoEv : video_ev_array) {
                                            if (videoEv.equals(currentEv)) {
                                                point_value.setText("" + video_ev_array[returnIndex]);

                                                if (((evStep + 1) * returnIndex) > 100)
                                                    seekBar_bn.setProgress(100);
                                                else
                                                    seekBar_bn.setProgress(returnIndex * evStep);
                                            }
                                            returnIndex++;
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

        HashMap<String, Object> tempStatus2;
        // Settings map already fetched by SettingActivity2. It must carry errorCode plus the
        // photo_resolution, photo_stamp, sensor_rotate and video_ev keys.
        HashMap<String, Object> tempStatus = SettingActivity2.this_obj_value.getSettingsList;
        // A null map means the settings are not fetched yet. The retry command is handed this
        // activity and, per callbackfunction's comment, later calls it to finish loading.
        if(tempStatus == null) {
            ((ExampleApplication) getApplication()).m_retrycmd.touch_trigger(retrycmd.getsetting_flag2, this);
        } else if(tempStatus.get("errorCode").equals(0)){
            // Each option list is fetched synchronously on the UI thread. A nonzero errorCode
            // calls back_main_function, but the following blocks still run.
            tempStatus2 = ((ExampleApplication) getApplication()).mCamera.getSettingOptions("photo_resolution");

            Object values;
            values = tempStatus2.get("errorCode");
            Log.v(TAG, logPrefix + "onCreate -> photo_resolution:" + tempStatus2);
            if (values.equals(0)) {
                // Option strings are ';'-separated. The split keeps the camera's order, which
                // clickListener indexes by position.
                photoResolutions = ((String) tempStatus2.get("param")).split(";");
                currentResolution = (String) tempStatus.get("photo_resolution");
                updateResolutionUi();
            } else {
                back_main_function();
            }

            tempStatus2 = ((ExampleApplication) getApplication()).mCamera.getSettingOptions("photo_stamp");

            values = tempStatus2.get("errorCode");
            Log.v(TAG, logPrefix + "onCreate -> photo_stamp:" + tempStatus2);
            if (values.equals(0)) {
                stampOptions = ((String) tempStatus2.get("param")).split(";");
                currentStamp = (String) tempStatus.get("photo_stamp");
                updateStampUi();
            } else {
                back_main_function();
            }

            tempStatus2 = ((ExampleApplication) getApplication()).mCamera.getSettingOptions("sensor_rotate");

            values = tempStatus2.get("errorCode");
            Log.v(TAG, logPrefix + "onCreate -> roate:" + tempStatus2);
            if (values.equals(0)) {
                rotateOptions = ((String) tempStatus2.get("param")).split(";");
                currentRotate = (String) tempStatus.get("sensor_rotate");
                sensorRotate = currentRotate;
                updateRotateUi();
            } else {
                back_main_function();
            }
            // The rotate buttons already had clickListener attached above, so this only sets the
            // same listener again.
            rotateUpRadio.setOnClickListener(clickListener);
            rotateDownRadio.setOnClickListener(clickListener);
        } else {
            back_main_function();
        }

        //EV值
        tempStatus = SettingActivity2.this_obj_value.getSettingsList;
        // Only this path positions the seek bar on start. callbackfunction sets evStep and
        // currentEv but does not move the bar.
        if (tempStatus != null && tempStatus.get("errorCode").equals(0)) {
            currentEv = (String) tempStatus.get("video_ev");

            // seek bar distance between two EV values
            evStep = (100 / video_ev_array.length) + 1;

            // onCreate already runs on the UI thread, so runOnUiThread runs this at once. Example
            // with evStep 12: "0.0" is index 4, (12+1)*4 = 52, so progress 48; "+2.0" is index 8,
            // 104, so progress 100.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int returnIndex = 0;
                    for (String videoEv : video_ev_array) {
                        if (videoEv.equals(currentEv)) {

                            point_value.setText("" + video_ev_array[returnIndex]);

                            if (((evStep + 1) * returnIndex) > 100)
                                seekBar_bn.setProgress(100);
                            else
                                seekBar_bn.setProgress(returnIndex * evStep);
                        }
                        returnIndex++;
                    }
                }
            });
        }


        //Register receiver that closes this screen on screen off or system dialogs
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Must stay paired with unregisterReceiver in onDestroy. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        registerReceiver(screenReceiver, filter);
    }

    /* 延遲後隱藏提示文字 */
    public class Recrod_status_Task extends TimerTask {
        /**
         * Hides the status view on the UI thread, cancels the task and releases the toast permit.
         * This lets the next showToast call proceed.
         */
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordStatusView.setVisibility(View.GONE);
                }
            });
            statusTask.cancel();
            toastSemaphore.release();  // 歸還許可證
        }
    }

    @Override
    public void
    onDestroy() {
        // Runs even if onCreate left early through back_main_function, because registration
        // happens at the end of onCreate regardless.
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Either action closes only this screen, not SettingActivity2.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) || action.equals(Intent.ACTION_SCREEN_OFF)) {
                CameraSettingActivity.this.finish();
            }
        }
    }

    /* 接收Back key後執行的動作 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press, not auto-repeats, calls finish. The key then still goes to super,
        // whose default back handling also finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every call starts a new, unpooled thread. Two commands started close together can reach the
     * camera in either order.
     */
    public final void runOnWorkThread(Runnable runnable) {
        Thread workThread = new Thread(runnable);
        workThread.start();
    }

    /**
     * Runs after the retry command has filled the settings list. It repeats the option loading
     * from onCreate, and checks the replies for null as well as their errorCode.
     */
    public void callbackfunction() {
        // Assumes getSettingsList is non-null by now; only the option replies are null-checked.
        if (SettingActivity2.this_obj_value.getSettingsList.get("errorCode").equals(0)) {
            currentEv = (String) SettingActivity2.this_obj_value.getSettingsList.get("video_ev");
            // Same step formula as onCreate: 100 / 9 + 1 = 12.
            evStep = (100 / video_ev_array.length) + 1;
            HashMap<String, Object> tempStatus = ((ExampleApplication) getApplication()).mCamera.getSettingOptions("photo_resolution");

            Log.v(TAG, logPrefix + "onCreate -> photo_resolution:" + tempStatus);
            if (tempStatus != null && tempStatus.get("errorCode").equals(0)) {
                photoResolutions = ((String) tempStatus.get("param")).split(";");
                currentResolution = (String) SettingActivity2.this_obj_value.getSettingsList.get("photo_resolution");
                updateResolutionUi();
            } else {
                back_main_function();
            }

            tempStatus = ((ExampleApplication) getApplication()).mCamera.getSettingOptions("photo_stamp");

            if (tempStatus != null && tempStatus.get("errorCode").equals(0)) {
                Log.v(TAG, logPrefix + "onCreate -> photo_stamp:" + tempStatus);
                stampOptions = ((String) tempStatus.get("param")).split(";");
                currentStamp = (String) SettingActivity2.this_obj_value.getSettingsList.get("photo_stamp");
                updateStampUi();
            } else {
                back_main_function();
            }

            tempStatus = ((ExampleApplication) getApplication()).mCamera.getSettingOptions("sensor_rotate");

            if (tempStatus != null && tempStatus.get("errorCode").equals(0)) {
                Log.v(TAG, logPrefix + "onCreate -> roate:" + tempStatus);
                rotateOptions = ((String) tempStatus.get("param")).split(";");
                currentRotate = (String) SettingActivity2.this_obj_value.getSettingsList.get("sensor_rotate");
                sensorRotate = currentRotate;
                updateRotateUi();
            } else {
                back_main_function();
            }

            // Sets the rotate listeners again, as onCreate does, once the rotate options are
            // known.
            rotateUpRadio.setOnClickListener(clickListener);
            rotateDownRadio.setOnClickListener(clickListener);

        } else {
            back_main_function();
        }

    }

    /**
     * Initialized with the object, before onCreate runs, so it is non-null when onCreate attaches
     * it to the buttons.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.m3:
                    // Each button sends the option at a fixed index of the camera's list, guarded
                    // against the list not being loaded yet.
                    if (photoResolutions != null)
                        sendResolution(CameraSettingActivity.this, "photo_resolution", photoResolutions[0]);
                    break;
                case R.id.m5:
                    if (photoResolutions != null)
                        sendResolution(CameraSettingActivity.this, "photo_resolution", photoResolutions[1]);
                    break;
                case R.id.m8:
                    if (photoResolutions != null)
                        sendResolution(CameraSettingActivity.this, "photo_resolution", photoResolutions[2]);
                    break;
                case R.id.time_stamp_off:
                    if (stampOptions != null)
                        sendPhotoStamp(CameraSettingActivity.this, "photo_stamp", stampOptions[0]);
                    break;
                case R.id.time_stamp_date:
                    if (stampOptions != null)
                        sendPhotoStamp(CameraSettingActivity.this, "photo_stamp", stampOptions[1]);
                    break;
                case R.id.time_stamp_only:
                    if (stampOptions != null)
                        sendPhotoStamp(CameraSettingActivity.this, "photo_stamp", stampOptions[2]);
                    break;
                case R.id.roate_up:
                    // The rotate cases use rotateOptions without a null guard and set
                    // upordown_flag at once, before the camera answers.
                    sendSensorRotate(CameraSettingActivity.this, "sensor_rotate", rotateOptions[1]);
                    MainActivity2.this_obj_value.upordown_flag = true;
                    break;
                case R.id.roate_down:
                    sendSensorRotate(CameraSettingActivity.this, "sensor_rotate", rotateOptions[0]);
                    MainActivity2.this_obj_value.upordown_flag = false;
                    break;
                // nightmode_day has a listener but no case here, so its clicks fall through to
                // default and send nothing.
                case R.id.nightmode_off:
                    sendNightMode(CameraSettingActivity.this, 0);
                    break;
                case R.id.nightmode_night:
                    sendNightMode(CameraSettingActivity.this, 1);
                    break;
                case R.id.nightmode_auto:
                    sendNightMode(CameraSettingActivity.this, 2);
                    break;
                // Both close targets only finish this screen, unlike back_main_function.
                case R.id.close:
                    finish();
                    break;
                case R.id.close_layout:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
