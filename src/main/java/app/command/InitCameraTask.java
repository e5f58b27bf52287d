/*
 * Reads the camera's settings list and copies rotation, card state, mode, mute and recording state
 * into MainActivity2. When that list succeeds, it also fetches video_fisheye_mode and hands its
 * param to playLiveStreaming. View changes are posted back as ViewModeTask and MuteIconTask
 * through runOnUiThread, while the camera calls run on whichever thread runs this task. A null or
 * failed list gives only an error log.
 */
package app.command;

import android.util.Log;

import app.util.TextHelper;

import com.norbelor.TypeS.Backup_Dashcam.MainActivity2;
import com.norbelor.TypeS.JPush.ExampleApplication;

import java.util.HashMap;

/**
 * initialize camera module,use for MainActivity2
 */
public class InitCameraTask implements Runnable {
    public final MainActivity2 activity;

    public InitCameraTask(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HashMap result = ((ExampleApplication) activity.getApplication()).mCamera.getSettingsList();
        TextHelper.appendMapAndLog(new StringBuilder(), activity.logPrefix, "initCamera -> 1.getSettingsList:", result);
        // equals(0) boxes 0 to Integer, so only an Integer zero passes. A missing errorCode throws
        // NullPointerException, as do missing sensor_rotate, card_status or mode values, and a
        // missing status in video mode.
        if (result != null && result.get("errorCode").equals(0)) {
            String getSetting = (String) result.get("sensor_rotate");
            boolean upOrDown;
            // Any value other than exactly "off", e.g. "on", sets upordown_flag to true.
            if (getSetting.equals("off")) {
                upOrDown = false;
            } else {
                upOrDown = true;
            }
            activity.upordown_flag = upOrDown;
            HashMap getSetting1 = ((ExampleApplication) activity.getApplication()).mCamera.getSetting("video_fisheye_mode");
            TextHelper.appendMapAndLog(new StringBuilder(), activity.logPrefix, "initCamera -> 2.getSetting:", getSetting1);
            if (getSetting1 != null && getSetting1.get("errorCode").equals(0)) {
                String liveStreamUrl = (String) getSetting1.get("param");
                activity.playLiveStreaming(liveStreamUrl);
            } else {
                Log.e(activity.TAG, TextHelper.appendMapValueLabel(new StringBuilder(), activity.logPrefix, "initCamera -> getSetting is null or fail...result is ", getSetting1, "errorCode"));
            }
            String cardStatus = (String) result.get("card_status");
            boolean cardStatusBoolean;
            // Every card_status except "removed", e.g. "inserted", stores true.
            cardStatusBoolean = !cardStatus.equals("removed");
            activity.card_status.set(cardStatusBoolean);
            activity.typeMode = (String) result.get("mode");
            // Posted to the UI thread because ViewModeTask changes view visibility and icons.
            activity.runOnUiThread(new ViewModeTask(activity, activity.typeMode));
            String camearClock = (String) result.get("camera_clock");
            // Only video mode reads status. Every other mode just syncs the camera clock and
            // leaves the recording animation alone.
            if (activity.typeMode.equals("video")) {
                String status = (String) result.get("status");
                if (status.equals("record")) {
                    if (activity.justintent.get()) {
                        activity.resumeRecording = true;
                    }
                    // A false return from syncRecordTimestamp rereads the cyclic setting and
                    // record time and then starts the animation. A true return skips all three.
                    boolean isSyncRecord = activity.syncRecordTimestamp(camearClock);
                    if (!isSyncRecord) {
                        MainActivity2.readCyclicSetting(activity);
                        MainActivity2.readRecordTime(activity);
                        activity.startRecordingAnimation(true);
                    }
                } else {
                    // When not recording, the clock is synced before the animation is stopped with
                    // false.
                    MainActivity2.syncCameraClock(activity, camearClock);
                    if (activity.justintent.get()) {
                        activity.resumeRecording = false;
                    }
                    activity.startRecordingAnimation(false);
                }
            } else {
                MainActivity2.syncCameraClock(activity, camearClock);
            }
            activity.muteMode = (String) result.get("video_audio");
            activity.runOnUiThread(new MuteIconTask(activity, activity.muteMode));
        } else {
            Log.e(activity.TAG, TextHelper.appendMapValueLabel(new StringBuilder(), activity.logPrefix, "initCamera -> getSettingsList is null or fail...result is ", result, "errorCode"));
        }
    }
}
