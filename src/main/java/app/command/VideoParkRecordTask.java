/*
 * Applies a park-record setting on the shared camera through setSetting and reports the result on
 * a VidoSettingActivity, in the same shape as VideoLoopRecordTask. A nonzero first errorCode is
 * logged with Log.e, recording is stopped, and the same key and value are sent once more. Each
 * outcome posts one UI callback that dismisses progressDialog and calls
 * setParkRecordButtonsEnabled with true, reversing VideoPanelShowTask. A retry success also shows
 * the activity's dialog. A retry failure shows camera_busy for -13 or fail_message otherwise, and
 * calls updateParkRecordSelection.
 */
package app.command;

import android.util.Log;

import com.norbelor.TypeS.Backup_Dashcam.VidoSettingActivity;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import java.util.HashMap;

public class VideoParkRecordTask implements Runnable {
    public final VidoSettingActivity activity;
    public final String settingKey;
    public final String settingValue;

    public VideoParkRecordTask(VidoSettingActivity activity, String settingKey, String settingValue) {
        this.activity = activity;
        this.settingKey = settingKey;
        this.settingValue = settingValue;
    }

    public void run() {
        // setSetting returns a map whose errorCode entry must exist, or the equals calls throw.
        HashMap<String, Object> settings = ((ExampleApplication)this.activity.getApplication()).mCamera.setSetting(this.settingKey, this.settingValue);
        String tag = this.activity.TAG;
        // Only an Integer 0 skips the retry; every other code goes through stopRecord and a second
        // attempt.
        if (settings.get("errorCode").equals(0)) {
            // park_recrod is updated when the first attempt or the retry succeeds.
            this.activity.park_recrod = this.settingValue;
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    VideoParkRecordTask.this.activity.progressDialog.dismiss();
                    VidoSettingActivity.setParkRecordButtonsEnabled(VideoParkRecordTask.this.activity, true);
                }
            });
        } else {
            // Logged at error level with the first attempt's code, before stopRecord runs.
            Log.e(this.activity.TAG, this.activity.logPrefix + "sendmessage_park_recrod -> Park and Record fail...result is " + settings.get("errorCode"));
            ((ExampleApplication)this.activity.getApplication()).mCamera.stopRecord();
            // Same key and value as the first attempt; only the stopRecord call between the two
            // attempts differs.
            HashMap<String, Object> settings2 = ((ExampleApplication)this.activity.getApplication()).mCamera.setSetting(this.settingKey, this.settingValue);
            if (settings2.get("errorCode").equals(0)) {
                this.activity.park_recrod = this.settingValue;
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        VideoParkRecordTask.this.activity.progressDialog.dismiss();
                        VidoSettingActivity.setParkRecordButtonsEnabled(VideoParkRecordTask.this.activity, true);
                        // The dialog is shown only on a retry success, after the dismiss and
                        // re-enable steps.
                        VideoParkRecordTask.this.activity.dialog.show();
                    }
                });
            } else {
                // Prints the retry's code from settings2, the same map the busy check below reads.
                System.out.println("errrrrrrrrr" + settings2.get("errorCode"));
                // -13 on the retry selects camera_busy; any other nonzero retry code selects
                // fail_message.
                if (settings2.get("errorCode").equals(-13)) {
                    this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            VideoParkRecordTask.this.activity.showToast(VideoParkRecordTask.this.activity.getString(R.string.camera_busy));
                            // Runs before the dismiss, while park_recrod still holds its value
                            // from before this task, because no attempt succeeded.
                            VideoParkRecordTask.this.activity.updateParkRecordSelection();
                            VideoParkRecordTask.this.activity.progressDialog.dismiss();
                            VidoSettingActivity.setParkRecordButtonsEnabled(VideoParkRecordTask.this.activity, true);
                        }
                    });
                } else {
                    this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            VideoParkRecordTask.this.activity.showToast(VideoParkRecordTask.this.activity.getString(R.string.fail_message));
                            VideoParkRecordTask.this.activity.updateParkRecordSelection();
                            VideoParkRecordTask.this.activity.progressDialog.dismiss();
                            VidoSettingActivity.setParkRecordButtonsEnabled(VideoParkRecordTask.this.activity, true);
                        }
                    });
                }
            }
        }

    }
}
