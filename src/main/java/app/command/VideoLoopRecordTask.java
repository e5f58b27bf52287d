/*
 * Applies a loop-record setting on the shared camera through setSetting and reports the result on
 * a VidoSettingActivity. A nonzero first errorCode is logged with Log.e, then recording is stopped
 * with stopRecord and the same key and value are sent again once. Each outcome posts one UI
 * callback that dismisses progressDialog and calls setMinCycleButtonsEnabled with true, reversing
 * VideoPanelRevealTask. A retry success also shows the activity's dialog. A retry failure shows
 * camera_busy for -13 or fail_message otherwise, and calls updateMinCycleSelection.
 */
package app.command;

import android.util.Log;

import com.norbelor.TypeS.Backup_Dashcam.VidoSettingActivity;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import java.util.HashMap;

public class VideoLoopRecordTask implements Runnable {
    public final VidoSettingActivity activity;
    public final String settingKey;
    public final String settingValue;

    public VideoLoopRecordTask(VidoSettingActivity activity, String settingKey, String settingValue) {
        this.activity = activity;
        this.settingKey = settingKey;
        this.settingValue = settingValue;
    }

    public void run() {
        // The result map's errorCode entry must exist, or the equals calls throw.
        HashMap<String, Object> settings = ((ExampleApplication)this.activity.getApplication()).mCamera.setSetting(this.settingKey, this.settingValue);
        String tag = this.activity.TAG;
        // Only an Integer 0 matches, so any other code, including a boxed Long 0, triggers the
        // stop-and-retry path.
        if (settings.get("errorCode").equals(0)) {
            // falg_check_min is updated when the first attempt succeeds. A success on the
            // retry updates it as well.
            this.activity.falg_check_min = this.settingValue;
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    VideoLoopRecordTask.this.activity.progressDialog.dismiss();
                    VidoSettingActivity.setMinCycleButtonsEnabled(VideoLoopRecordTask.this.activity, true);
                }
            });
        } else {
            // Logged at error level with the first attempt's code before any retry.
            Log.e(this.activity.TAG, this.activity.logPrefix + "sendmessage_minoff2 ->  Loop Record fail result is " + settings.get("errorCode"));
            ((ExampleApplication)this.activity.getApplication()).mCamera.stopRecord();
            // The retry uses identical arguments; the only difference from the first attempt is
            // the preceding stopRecord call.
            HashMap<String, Object> settings2 = ((ExampleApplication)this.activity.getApplication()).mCamera.setSetting(this.settingKey, this.settingValue);
            if (settings2.get("errorCode").equals(0)) {
                this.activity.falg_check_min = this.settingValue;
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        VideoLoopRecordTask.this.activity.progressDialog.dismiss();
                        VidoSettingActivity.setMinCycleButtonsEnabled(VideoLoopRecordTask.this.activity, true);
                        // Only the retry success shows the activity's dialog; a first-attempt
                        // success just dismisses and re-enables.
                        VideoLoopRecordTask.this.activity.dialog.show();
                    }
                });
            } else {
                // This line prints the first attempt's code from settings, while the branch below
                // tests settings2. For example, a first -13 followed by a retry -1 prints -13 and
                // shows fail_message.
                System.out.println("errrrrrrrrr" + settings.get("errorCode"));
                if (settings2.get("errorCode").equals(-13)) {
                    this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            VideoLoopRecordTask.this.activity.showToast(VideoLoopRecordTask.this.activity.getString(R.string.camera_busy));
                            // Runs before the dismiss, while falg_check_min still holds the value
                            // from before this task, because neither attempt wrote it.
                            VideoLoopRecordTask.this.activity.updateMinCycleSelection();
                            VideoLoopRecordTask.this.activity.progressDialog.dismiss();
                            VidoSettingActivity.setMinCycleButtonsEnabled(VideoLoopRecordTask.this.activity, true);
                        }
                    });
                } else {
                    this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            VideoLoopRecordTask.this.activity.showToast(VideoLoopRecordTask.this.activity.getString(R.string.fail_message));
                            VideoLoopRecordTask.this.activity.updateMinCycleSelection();
                            VideoLoopRecordTask.this.activity.progressDialog.dismiss();
                            VidoSettingActivity.setMinCycleButtonsEnabled(VideoLoopRecordTask.this.activity, true);
                        }
                    });
                }
            }
        }

    }
}
