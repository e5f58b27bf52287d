/*
 * Runs off the UI thread to write one G-sensor sensitivity setting to the camera. If the first
 * write fails, the failure is logged, recording is stopped and the same key and value are written
 * again, and only that second result decides what the user sees. Both paths store an accepted
 * value in falg_lv. Both end on the UI thread by refreshing the selection, dismissing
 * progressDialog and re-enabling the sensitivity buttons, so the caller is expected to have shown
 * the dialog and disabled the buttons first.
 */
package app.command;

import android.util.Log;

import com.norbelor.TypeS.Backup_Dashcam.VidoSettingActivity;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import java.util.HashMap;

/**
 * Sets the G-sensor sensitivity. On failure it stops recording and tries once more.
 */
public class SensitivityWorkRequest implements Runnable {
    public final VidoSettingActivity activity;
    public final String settingKey;
    public final String settingValue;

    public SensitivityWorkRequest(VidoSettingActivity activity, String settingKey, String settingValue) {
        this.activity = activity;
        this.settingKey = settingKey;
        this.settingValue = settingValue;
    }

    public void run() {
        HashMap<String, Object> settings = ((ExampleApplication) this.activity.getApplication()).mCamera.setSetting(this.settingKey, this.settingValue);
        // equals(0) compares against the boxed Integer that the result map holds.
        if (settings.get("errorCode").equals(0)) {
            this.activity.falg_lv = this.settingValue;
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    SensitivityWorkRequest.this.activity.updateSensitivitySelection();
                    SensitivityWorkRequest.this.activity.progressDialog.dismiss();
                    VidoSettingActivity.setSensitivityButtonsEnabled(SensitivityWorkRequest.this.activity, true);
                }
            });
            return;
        }
        Log.e(this.activity.TAG, this.activity.logPrefix + "sendmessage_lvseg -> sensitivity fail result is " + settings.get("errorCode"));
        ((ExampleApplication) this.activity.getApplication()).mCamera.stopRecord();
        // settings2 is final so that the UI runnable can read the result of the retry.
        final HashMap<String, Object> settings2 = ((ExampleApplication) this.activity.getApplication()).mCamera.setSetting(this.settingKey, this.settingValue);
        if (settings2.get("errorCode").equals(0)) {
            this.activity.falg_lv = this.settingValue;
        }
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                VidoSettingActivity activity = SensitivityWorkRequest.this.activity;
                if (settings2.get("errorCode").equals(0)) {
                    // A successful retry shows activity.dialog rather than a toast.
                    activity.dialog.show();
                } else if (settings2.get("errorCode").equals(-13)) {
                    activity.showToast(activity.getString(R.string.camera_busy));
                } else {
                    activity.showToast(activity.getString(R.string.fail_message));
                }
                activity.updateSensitivitySelection();
                activity.progressDialog.dismiss();
                VidoSettingActivity.setSensitivityButtonsEnabled(activity, true);
            }
        });
    }
}
