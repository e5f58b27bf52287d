/*
 * Runs off the UI thread to write one camera setting chosen on the advanced screen. It shows
 * progressDialog, calls setSetting, and on success copies the key and value into
 * SettingActivity2's getSettingsList so that screen's cached values match the camera. It then
 * dismisses the dialog and shows a toast: camera_busy for -13, or fail_message for any other
 * non-zero code.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.SettingActivity2;
import com.norbelor.TypeS.Backup_Dashcam.advancedActivity2;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import android.widget.Toast;

import java.util.HashMap;

/**
 * Writes one camera setting from the advanced screen and keeps the hub's settings list in step.
 */
public class SettingWriteTask implements Runnable {
    public final advancedActivity2 activity;
    public final String settingKey;
    public final String settingValue;

    public SettingWriteTask(advancedActivity2 activity, String settingKey, String settingValue) {
        this.activity = activity;
        this.settingKey = settingKey;
        this.settingValue = settingValue;
    }

    public void run() {
        // show is posted rather than called because run executes on a worker thread, so the dialog
        // may appear after setSetting has already started.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                SettingWriteTask.this.activity.progressDialog.show();
            }
        });
        final HashMap<String, Object> result = ((ExampleApplication) this.activity.getApplication()).mCamera.setSetting(this.settingKey, this.settingValue);
        // The cached list is updated only on success, and only while a SettingActivity2 instance
        // and its list both exist.
        if (result.get("errorCode").equals(0) && SettingActivity2.this_obj_value != null
                && SettingActivity2.this_obj_value.getSettingsList != null) {
            SettingActivity2.this_obj_value.getSettingsList.put(this.settingKey, this.settingValue);
        }
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                SettingWriteTask.this.activity.progressDialog.dismiss();
                if (result.get("errorCode").equals(-13)) {
                    Toast.makeText(SettingWriteTask.this.activity, R.string.camera_busy, Toast.LENGTH_SHORT).show();
                } else if (!result.get("errorCode").equals(0)) {
                    Toast.makeText(SettingWriteTask.this.activity, R.string.fail_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
