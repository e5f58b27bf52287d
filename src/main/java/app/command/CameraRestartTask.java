/*
 * Applies a rotate setting on the shared camera through setSetting and reports the result on a
 * CameraSettingActivity. If the first attempt returns a nonzero errorCode, the task makes a second
 * attempt. After a success from either attempt, it sets the static
 * SettingActivity2.isNeedRestartPlayer to whether the value differs from the activity's
 * sensorRotate. Each outcome posts one runOnUiThread callback that dismisses progressDialog and
 * calls setRotateEnabled with true. A failed retry shows a toast and calls updateRotateUi.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.CameraSettingActivity;
import com.norbelor.TypeS.Backup_Dashcam.SettingActivity2;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import java.util.HashMap;

public class CameraRestartTask implements Runnable {
    public final CameraSettingActivity activity;
    /**
     * Passed unchanged to both setSetting attempts. It must be non-null, because the callbacks
     * call settingValue.equals.
     */
    public final String settingKey;
    public final String settingValue;

    public CameraRestartTask(CameraSettingActivity activity, String settingKey, String settingValue) {
        this.activity = activity;
        this.settingKey = settingKey;
        this.settingValue = settingValue;
    }

    public void run() {
        // setSetting does not return until it has a result map. That map's errorCode entry picks
        // the branch, and a missing entry makes equals throw.
        HashMap<String, Object> settings = ((ExampleApplication)this.activity.getApplication()).mCamera.setSetting(this.settingKey, this.settingValue);
        if (settings.get("errorCode").equals(0)) {
            // currentRotate is set when an attempt succeeds.
            this.activity.currentRotate = this.settingValue;
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    String tag = CameraRestartTask.this.activity.TAG;
                    // Compares strings with equals: a value identical to sensorRotate sets the
                    // flag false, and any other value sets it true. A null sensorRotate counts as
                    // different.
                    if (CameraRestartTask.this.settingValue.equals(CameraRestartTask.this.activity.sensorRotate)) {
                        SettingActivity2.isNeedRestartPlayer = false;
                    } else {
                        SettingActivity2.isNeedRestartPlayer = true;
                    }

                    tag = CameraRestartTask.this.activity.TAG;
                    boolean needRestart = SettingActivity2.isNeedRestartPlayer;
                    // On the first-attempt success, the static flag is set before progressDialog
                    // is dismissed and the control is re-enabled.
                    CameraRestartTask.this.activity.progressDialog.dismiss();
                    CameraSettingActivity.setRotateEnabled(CameraRestartTask.this.activity, true);
                }
            });
        } else {
            ((ExampleApplication)this.activity.getApplication()).mCamera.stopRecord();
            // After a first failure, recording is stopped and the setting is tried once more. A
            // retry success also updates currentRotate and isNeedRestartPlayer.
            HashMap<String, Object> settings2 = ((ExampleApplication)this.activity.getApplication()).mCamera.setSetting(this.settingKey, this.settingValue);
            if (settings2.get("errorCode").equals(0)) {
                this.activity.currentRotate = this.settingValue;
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Uses the same rule as the first-attempt branch, written as a negated
                        // equals, so identical strings give false.
                        SettingActivity2.isNeedRestartPlayer = !CameraRestartTask.this.settingValue.equals(CameraRestartTask.this.activity.sensorRotate);
                        CameraSettingActivity.setRotateEnabled(CameraRestartTask.this.activity, true);
                        CameraRestartTask.this.activity.progressDialog.dismiss();
                        // Only a retry success shows the activity's dialog, after re-enabling and
                        // dismissing; a first-attempt success never shows it.
                        CameraRestartTask.this.activity.dialog.show();
                    }
                });
            } else if (settings2.get("errorCode").equals(-13)) {
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        CameraRestartTask.this.activity.showToast(CameraRestartTask.this.activity.getString(R.string.camera_busy));
                        // updateRotateUi runs before the dismiss here, while currentRotate still
                        // holds its earlier value because no success wrote it.
                        CameraRestartTask.this.activity.updateRotateUi();
                        CameraRestartTask.this.activity.progressDialog.dismiss();
                        CameraSettingActivity.setRotateEnabled(CameraRestartTask.this.activity, true);
                    }
                });
            } else {
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        CameraRestartTask.this.activity.showToast(CameraRestartTask.this.activity.getString(R.string.fail_message));
                        CameraRestartTask.this.activity.updateRotateUi();
                        CameraRestartTask.this.activity.progressDialog.dismiss();
                        CameraSettingActivity.setRotateEnabled(CameraRestartTask.this.activity, true);
                    }
                });
            }
        }

    }
}
