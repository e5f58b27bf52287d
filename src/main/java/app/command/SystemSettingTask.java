/*
 * Applies a setting through the shared camera's setSetting and stores the value in
 * autoScreenPoweroff on a SystemSettingActivity. Success stores the value and posts only a
 * dismiss. Failure keeps the old value and posts, in order, a camera_busy or fail_message toast, a
 * radio reset from the old value, and a dismiss. No retry is made, and no button enabling changes
 * here; SystemProgressShowTask only shows the dialog beforehand.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.SystemSettingActivity;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import java.util.HashMap;

public class SystemSettingTask implements Runnable {
    public final SystemSettingActivity activity;
    public final String settingKey;
    public final String settingValue;

    public SystemSettingTask(SystemSettingActivity activity, String settingKey, String settingValue) {
        this.activity = activity;
        this.settingKey = settingKey;
        this.settingValue = settingValue;
    }

    public void run() {
        // setSetting does not return until it has a result map, whose errorCode entry picks the
        // branch; a missing entry makes equals throw.
        HashMap settingresult = ((ExampleApplication)this.activity.getApplication()).mCamera.setSetting(this.settingKey, this.settingValue);
        // Only an Integer 0 is treated as success.
        if (settingresult.get("errorCode").equals(0)) {
            // Set only here, so any failure leaves the previous value for the radio reset below.
            this.activity.autoScreenPoweroff = this.settingValue;
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    SystemSettingTask.this.activity.progressDialog.dismiss();
                }
            });
        } else {
            // -13 selects the camera_busy toast; every other nonzero code selects fail_message.
            if (settingresult.get("errorCode").equals(-13)) {
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        SystemSettingTask.this.activity.showToast(SystemSettingTask.this.activity.getString(R.string.camera_busy));
                    }
                });
            } else {
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        SystemSettingTask.this.activity.showToast(SystemSettingTask.this.activity.getString(R.string.fail_message));
                    }
                });
            }

            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Only "1 min", "3 min" and "5 min" check a button; "off" or any other string
                    // checks none. For example, a failed change while the stored value is still "3
                    // min" checks screenSave3Button.
                    if (!SystemSettingTask.this.activity.autoScreenPoweroff.equals("off")) {
                        if (SystemSettingTask.this.activity.autoScreenPoweroff.equals("1 min")) {
                            SystemSettingTask.this.activity.screenSave1Button.setChecked(true);
                        } else if (SystemSettingTask.this.activity.autoScreenPoweroff.equals("3 min")) {
                            SystemSettingTask.this.activity.screenSave3Button.setChecked(true);
                        } else if (SystemSettingTask.this.activity.autoScreenPoweroff.equals("5 min")) {
                            SystemSettingTask.this.activity.screenSave5Button.setChecked(true);
                        }
                    }
                }
            });
            // Queued after the radio reset, so the dismiss is the last UI step on the failure
            // path.
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    SystemSettingTask.this.activity.progressDialog.dismiss();
                }
            });
        }

    }
}
