/*
 * Lets the user pick a date and time and writes it to the connected camera as its clock setting.
 * onCreate wires up the picker, the buttons, a screen-off receiver, the retry dialog and the
 * camera listener. Tapping confirm formats selectedDate and hands it to sendmessage_miseg, which
 * calls the camera off the UI thread. The outcome comes back through the progress dialog, a short
 * status banner or the retry dialog. showToast and Recrod_status_Task share toastSemaphore so only
 * one banner is up at a time, and each banner ends by closing the activity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.util.TextHelper;

import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;
import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class DateActivity extends AppCompatActivity {
    public ProgressDialog progressDialog;
    public AlertDialog tryAgainDialog;
    public TextView statusText;
    public View statusLayout;
    public Recrod_status_Task statusTask;
    /**
     * Holds a single permit: showToast takes it and the scheduled Recrod_status_Task gives it
     * back, so a second banner waits until the first has been hidden.
     */
    public Semaphore toastSemaphore = new Semaphore(1);
    /**
     * Starts at the current time, so confirming without moving the picker sends the time at which
     * the activity was created.
     */
    public Date selectedDate = new Date();
    public View confirmButton, closeButton, closeLayout;
    public ScreenOffReceiver screenOffReceiver;

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) { //1 表示正常字體大小 ， ≠ 1 表示非正常字體
            Configuration newConfig = TextHelper.createDefaultConfiguration(); //調整字體大小
            // Runs on every resource lookup, so text on this screen keeps the default scale
            // whatever the system font size setting is.
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dateactivity);


        
        progressDialog = new ProgressDialog(this);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // Shown and dismissed once before its content is swapped for the my_progress layout; later
        // show() calls display that layout on a transparent background, and the user cannot cancel
        // it.
        progressDialog.show();
        progressDialog.dismiss();
        progressDialog.setContentView(R.layout.my_progress);


        confirmButton = findViewById(R.id.confirm);
        statusLayout= findViewById(R.id.dialg_record_status);
        statusText= findViewById(R.id.dialg_record_status_txt);


        confirmButton.setOnClickListener(clickListener);
        closeButton =  findViewById(R.id.close);
        closeLayout = findViewById(R.id.close_layout);
        closeButton.setOnClickListener(clickListener);
        closeLayout.setOnClickListener(clickListener);



        SingleDateAndTimePicker singleDateAndTimePicker = findViewById(R.id.single_day_picker);
        // Sets one-minute steps and a minimum date 100 years back; no maximum date is set here.
        singleDateAndTimePicker.setStepMinutes(1);
        java.util.Calendar endDate = java.util.Calendar.getInstance();
        endDate.add(java.util.Calendar.YEAR, -100);
        singleDateAndTimePicker.setMinDate(endDate.getTime());
        singleDateAndTimePicker.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {
            public void onDateChanged(String displayed, Date date) {
                // Only this listener updates selectedDate; the confirm button reads it later.
                selectedDate = date;
            }
        });


        String language = Locale.getDefault().getLanguage();
        String dayFormat = "";
        // German puts the day before the month in the middle picker row; every other language
        // shows weekday, month, day.
        if(language.equals(Locale.GERMANY.getLanguage())){
            dayFormat = "EEE d MMM";
        }else {
            dayFormat = "EEE MMM d";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dayFormat, Locale.getDefault());
        singleDateAndTimePicker.setDayFormatter(simpleDateFormat);//format of middle row

        // Any earlier registration held in the field is dropped before a new one is made;
        // unregistering a receiver that is not registered throws, and that exception is ignored.
        if (screenOffReceiver != null) {
            try {
                unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
            }
        }

        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen-off and system-dialog-close broadcasts both make ScreenOffReceiver finish this
        // activity.
        registerReceiver(screenOffReceiver, homeFilter);



        // AlertDialog

        AlertDialog.Builder builder = new AlertDialog.Builder(DateActivity.this);
        // Built once and shown only when the first write fails but the retry after stopRecord
        // succeeds; its OK button closes the activity.
        tryAgainDialog = builder.create();
        tryAgainDialog.setCancelable(false);
        LayoutInflater inflater = tryAgainDialog.getLayoutInflater();
        View v = inflater.inflate(R.layout.deletfile_dialog, null);

        TextView messageTxt =v.findViewById(R.id.message_txt);
        TextView title_text =v.findViewById(R.id.title_text);
        messageTxt.setText( getString(R.string.recording_tryage));
        Button confirmButton=v.findViewById(R.id.deviceName_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tryAgainDialog.dismiss();
                finish();
            }
        });


        tryAgainDialog.setView(v);

        ((ExampleApplication) getApplication()).mCamera.setRemoteCameraListener(cameraListener);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver was registered in onCreate; the catch absorbs the exception thrown when it
        // is no longer registered.
        if (screenOffReceiver != null) {
            try {
                unregisterReceiver(screenOffReceiver);
            }catch (Exception e){
            }
        }
    }


    public OnRemoteCameraListener cameraListener = new OnRemoteCameraListener() {
        @Override
        public void onDisconnected() {
        }

        @Override
        public void onNotification(int type, final HashMap<String, Object> data) {
            // Notification type 37 runs the camera's sessionHolder on a new thread, so the
            // callback returns at once; all other notifications and callbacks are ignored.
            if(type == 37){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ((ExampleApplication) getApplication()).mCamera.sessionHolder();
                    }
                }).start();
            }

        }

        @Override
        public void onThumbTransfer(Object type, File file, String filePath, long fileSize, long mDownloadSize, HashMap<String, Object> args, boolean finish, FNDataTransferStatus status) {

        }

        @Override
        public void onFileTransfer(Object type, File file, String filePath, long fileSize, long mDownloadSize, HashMap<String, Object> args, FNDataTransferStatus status) {

        }

        @Override
        public void onCameraUnstableAndReconnectSuccess() {

        }
    };


    public View.OnClickListener  clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId){
                case R.id.confirm:
                    // The progress dialog stays up until sendmessage_miseg posts its outcome, and
                    // every outcome path dismisses it.
                    progressDialog.show();
                    // US-locale pattern with ASCII digits, e.g. "2024-03-05 14:07:00" for 2:07 PM; the picker's
                    // minute step is 1, so the time has whole minutes.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    sendmessage_miseg("camera_clock", simpleDateFormat.format(selectedDate));
                    break;
                // The close button and its surrounding layout both leave with the same slide-out
                // animation.
                case R.id.close:
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    break;
                case R.id.close_layout:
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    break;

            }
        }
    };


    /**handle key 4 "back"*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key finishes the activity; the event is still passed
        // on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }


    public class ScreenOffReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) || action.equals(Intent.ACTION_SCREEN_OFF)) {
                finish();
            }
        }
    }

    /**
     * Runs on the daemon Timer 700 ms after showToast. It hides the banner on the UI thread,
     * cancels itself, frees the permit, waits 500 ms and then closes the activity with the slide
     * animation. The banner is therefore visible for about 700 ms, and the screen closes about 1.2
     * s after the banner appeared.
     */
    public class Recrod_status_Task extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    statusLayout.setVisibility(View.GONE);
                }
            });
            statusTask.cancel();
            toastSemaphore.release();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    /**
     * Sends one setting to the camera on a new thread and reports the result on the UI thread.
     * errorCode 0 gives the success banner. Any other code stops recording and sends the same
     * setting again: 0 now shows tryAgainDialog, -13 shows the camera-busy banner, and any other
     * code shows the failure banner.
     */
    public void sendmessage_miseg(final String key, final String data) {
        Runnable task = new Runnable() {
            public void run() {
                HashMap<String, Object> result = ((ExampleApplication) getApplication()).mCamera.setSetting(key, data);
                if (result.get("errorCode").equals(0)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            showToast(getString(R.string.success_message));
                        }
                    });
                } else {
                    ((ExampleApplication) getApplication()).mCamera.stopRecord();
                    HashMap<String, Object> resultMulirl = ((ExampleApplication) getApplication()).mCamera.setSetting(key, data);
                    if(resultMulirl.get("errorCode").equals(0)){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                tryAgainDialog.show();

                            }
                        });
                    }else {
                        System.out.println(TextHelper.newBuilderWith("errrrrrrrrr").append(resultMulirl.get("errorCode")).toString());
                        // Before this check, the failing code is printed to standard output; -13
                        // is the only code with its own camera-busy message.
                        if (resultMulirl.get("errorCode").equals(-13)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    showToast(getString(R.string.camera_busy));
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    showToast(getString(R.string.fail_message));
                                }
                            });
                        }
                    }

                }
            }
        };
        Thread cameraSettingThread = new Thread(task);
        cameraSettingThread.start();
    }

    /**
     * Called on the UI thread from sendmessage_miseg. It blocks until the permit is free, shows
     * msg in the status banner, and schedules Recrod_status_Task on a new daemon Timer 700 ms
     * later. If the wait is interrupted, it goes on without holding the permit.
     */
    public void showToast(String msg) {
        try {
            toastSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Timer timer = new Timer(true);
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setText(msg);
        statusTask = new Recrod_status_Task();
        timer.schedule(statusTask, 700L);
    }

}
