/*
 * Applies a setting through the shared camera's setSetting and reports the result on a
 * CameraSettingActivity in one attempt. A zero errorCode stores the value in currentStamp. Any
 * other code leaves currentStamp as it was, prints the code, shows camera_busy for -13 or
 * fail_message otherwise, and calls updateStampUi. Each posted callback dismisses progressDialog
 * and calls setStampEnabled with true, reversing CameraProgressRevealTask.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.CameraSettingActivity;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import java.util.HashMap;

public class CameraSettingTask implements Runnable {
    public final CameraSettingActivity activity;
    public final String settingKey;
    public final String settingValue;

    public CameraSettingTask(CameraSettingActivity activity, String settingKey, String settingValue) {
        this.activity = activity;
        this.settingKey = settingKey;
        this.settingValue = settingValue;
    }

    public void run() {
        // This call does not return until setSetting gives back a map. Its errorCode entry must
        // exist, or the equals calls below throw.
        HashMap settingresult2 = ((ExampleApplication)this.activity.getApplication()).mCamera.setSetting(this.settingKey, this.settingValue);
        // Only an Integer 0 counts as success; any other object or value takes the failure branch.
        if (settingresult2.get("errorCode").equals(0)) {
            // Set before posting, so later reads of currentStamp see the applied value even before
            // the UI callback runs.
            this.activity.currentStamp = this.settingValue;
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    CameraSettingTask.this.activity.progressDialog.dismiss();
                    CameraSettingActivity.setStampEnabled(CameraSettingTask.this.activity, true);
                }
            });
        } else {
            // Logs the raw nonzero code to standard output, whichever message follows.
            System.out.println("errrrrrrrrr" + settingresult2.get("errorCode"));
            // -13 picks the camera_busy text; the UI steps after the toast match the generic
            // failure path exactly.
            if (settingresult2.get("errorCode").equals(-13)) {
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        CameraSettingTask.this.activity.showToast(CameraSettingTask.this.activity.getString(R.string.camera_busy));
                        CameraSettingTask.this.activity.progressDialog.dismiss();
                        CameraSettingTask.this.activity.updateStampUi();
                        CameraSettingActivity.setStampEnabled(CameraSettingTask.this.activity, true);
                    }
                });
            } else {
                // Covers every other nonzero code. updateStampUi runs while currentStamp still
                // holds the value from before this task.
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        CameraSettingTask.this.activity.showToast(CameraSettingTask.this.activity.getString(R.string.fail_message));
                        CameraSettingTask.this.activity.progressDialog.dismiss();
                        CameraSettingTask.this.activity.updateStampUi();
                        CameraSettingActivity.setStampEnabled(CameraSettingTask.this.activity, true);
                    }
                });
            }
        }

    }
}
