/*
 * Applies a language setting through the shared camera's setSetting and reports the result on a
 * SystemSettingActivity. A zero errorCode stores the value in language and only dismisses
 * progressDialog. Any other code leaves language at its previous value. That path makes three
 * separate runOnUiThread posts in order: a busy (-13) or generic failure toast, a radio reset from
 * the previous value, and a dismiss. No control is enabled or disabled here;
 * SystemProgressShowTask only shows the dialog beforehand.
 */
package app.command;

import com.norbelor.TypeS.Backup_Dashcam.SystemSettingActivity;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import java.util.HashMap;

public class SystemLanguageTask implements Runnable {
    public final SystemSettingActivity activity;
    public final String settingKey;
    public final String settingValue;

    public SystemLanguageTask(SystemSettingActivity activity, String settingKey, String settingValue) {
        this.activity = activity;
        this.settingKey = settingKey;
        this.settingValue = settingValue;
    }

    public void run() {
        // The result map must carry an errorCode entry, or the equals calls below throw.
        HashMap<String, Object> settings = ((ExampleApplication)this.activity.getApplication()).mCamera.setSetting(this.settingKey, this.settingValue);
        if (settings.get("errorCode").equals(0)) {
            // Written only on success, so the failure path's radio reset reads the language from
            // before this call.
            this.activity.language = this.settingValue;
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    SystemLanguageTask.this.activity.progressDialog.dismiss();
                }
            });
        } else {
            // Printed for every nonzero code before the toast is chosen.
            System.out.println("errrrrrrrrr" + settings.get("errorCode"));
            // -13 gets camera_busy and every other nonzero code gets fail_message, each posted as
            // its own callback.
            if (settings.get("errorCode").equals(-13)) {
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        SystemLanguageTask.this.activity.showToast(SystemLanguageTask.this.activity.getString(R.string.camera_busy));
                    }
                });
            } else {
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        SystemLanguageTask.this.activity.showToast(SystemLanguageTask.this.activity.getString(R.string.fail_message));
                    }
                });
            }

            // These setChecked calls run through runOnUiThread.
            // Languages other than EN and JA check nothing.
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Checks the button for the unchanged stored value. For example, a failed
                    // switch to JA while language is still EN checks languageEnButton again.
                    if (SystemLanguageTask.this.activity.language.equals("EN")) {
                        SystemLanguageTask.this.activity.languageEnButton.setChecked(true);
                    } else if (SystemLanguageTask.this.activity.language.equals("JA")) {
                        SystemLanguageTask.this.activity.languageJpButton.setChecked(true);
                    }
                }
            });

            // Posted last, so the dialog closes after the toast and radio reset have been queued.
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    SystemLanguageTask.this.activity.progressDialog.dismiss();
                }
            });
        }

    }
}
