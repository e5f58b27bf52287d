/*
 * Applies a setting through the shared camera's setSetting and reports the result on a
 * CameraSettingActivity, using a single attempt with no retry. A zero errorCode stores the value
 * in currentResolution. Any other code leaves currentResolution unchanged, prints the code, and
 * shows camera_busy for -13 or fail_message otherwise, then calls updateResolutionUi. Every UI
 * path goes through runOnUiThread and ends with a dismiss and setResolutionEnabled with true.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.CameraSettingActivity;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import java.util.HashMap;

public class CameraSettingRetryTask implements Runnable {
    public final CameraSettingActivity activity;
    public final String settingKey;
    public final String settingValue;

    public CameraSettingRetryTask(CameraSettingActivity activity, String settingKey, String settingValue) {
        this.activity = activity;
        this.settingKey = settingKey;
        this.settingValue = settingValue;
    }

    public void run() {
        // The errorCode entry must be present; a null from get would make equals throw before any
        // UI callback is posted.
        HashMap settingresult2 = ((ExampleApplication)this.activity.getApplication()).mCamera.setSetting(this.settingKey, this.settingValue);
        // Only a boxed Integer 0 matches, so a Long 0 would be handled as a failure.
        if (settingresult2.get("errorCode").equals(0)) {
            // Written on the calling thread before the callback is posted, so the field already
            // holds the new value when the dialog closes.
            this.activity.currentResolution = this.settingValue;
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    CameraSettingRetryTask.this.activity.progressDialog.dismiss();
                    CameraSettingActivity.setResolutionEnabled(CameraSettingRetryTask.this.activity, true);
                }
            });
        } else {
            // Printed for every nonzero code, whether busy or not, before the branch that picks
            // the message.
            System.out.println("errrrrrrrrr" + settingresult2.get("errorCode"));
            if (settingresult2.get("errorCode").equals(-13)) {
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        CameraSettingRetryTask.this.activity.showToast(CameraSettingRetryTask.this.activity.getString(R.string.camera_busy));
                        CameraSettingRetryTask.this.activity.progressDialog.dismiss();
                        // Called after the dismiss but before re-enabling, while currentResolution
                        // still holds its previous value.
                        CameraSettingRetryTask.this.activity.updateResolutionUi();
                        CameraSettingActivity.setResolutionEnabled(CameraSettingRetryTask.this.activity, true);
                    }
                });
            } else {
                // Any nonzero code except -13, for example 1 or -1, lands here with the generic
                // fail_message text.
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        CameraSettingRetryTask.this.activity.showToast(CameraSettingRetryTask.this.activity.getString(R.string.fail_message));
                        CameraSettingRetryTask.this.activity.progressDialog.dismiss();
                        CameraSettingRetryTask.this.activity.updateResolutionUi();
                        CameraSettingActivity.setResolutionEnabled(CameraSettingRetryTask.this.activity, true);
                    }
                });
            }
        }

    }
}
