/*
 * Shows the progressDialog held by the given SystemSettingActivity each time it runs. The dialog
 * must already be assigned on the activity.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.SystemSettingActivity;

/**
 * System Setting Activity use.
 */
public class ProgressShowTask implements Runnable {
    public final SystemSettingActivity activity;

    public ProgressShowTask(SystemSettingActivity systemSettingActivity) {
        this.activity = systemSettingActivity;
    }

    @Override
    public void run() {
        activity.progressDialog.show();
    }
}
