/*
 * Only shows the progress dialog. SystemSettingTask and SystemLanguageTask dismiss it on every
 * outcome.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.SystemSettingActivity;

public class SystemProgressShowTask implements Runnable {
    public final SystemSettingActivity activity;

    public SystemProgressShowTask(SystemSettingActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.progressDialog.show();
    }
}
