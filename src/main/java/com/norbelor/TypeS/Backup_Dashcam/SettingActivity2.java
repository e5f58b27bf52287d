/*
 * Settings hub screen: on creation it registers with the app's m_retrycmd and triggers
 * getsetting_flag, and it triggers that again each time it comes back to the front. Taps on its
 * rows start the camera, video, date, info and system screens, while a long press on the system
 * row, handled by LongClickUtils, starts advancedActivity2. The static this_obj_value lets
 * SystemSettingActivity read getSettingsList and finish this hub.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.util.TextHelper;

import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import java.util.HashMap;

/**
 * The settings hub: opens each settings screen, the date screen and the info pages. The camera's
 * settings are read into getSettingsList by retrycmd 6 (or 13) for the screens it opens.
 */
public class SettingActivity2 extends AppCompatActivity {

    /**
     * Points at the most recently created instance and is null until the first onCreate;
     * SystemSettingActivity reads its getSettingsList and calls finish on it.
     */
    public static SettingActivity2 this_obj_value;
    // Set by CameraRestartTask when a setting needs the live view restarted.
    public static boolean isNeedRestartPlayer = false;

    public String TAG = "Type_S_Drive";
    public String logPrefix = "SettingActivity2 - ";

    /**
     * Null until the settings read fills it; SystemSettingActivity treats a null list, or one
     * whose errorCode is not 0, as a reason to close.
     */
    public HashMap<String, Object> getSettingsList;

    public View closeLayout, closeButton;
    /**
     * Bound to the main looper and passed to LongClickUtils for the system row's long press.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Whenever the font scale is not 1, the resources are updated with TextHelper's default
        // configuration before being returned; at scale 1 they pass through unchanged.
        if (res.getConfiguration().fontScale != 1) {// 非默认值
            final Configuration configuration = TextHelper.createDefaultConfiguration();
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so this_obj_value already holds this instance when the settings read is
        // triggered below.
        this_obj_value = this;
        setContentView(R.layout.setting2);
        ExampleApplication app_obj = (ExampleApplication) getApplication();
        app_obj.m_retrycmd.addactivity(this);
        app_obj.m_retrycmd.touch_trigger(retrycmd.getsetting_flag);

        closeLayout = findViewById(R.id.close_layout);
        closeButton = findViewById(R.id.close);
        closeLayout.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        findViewById(R.id.setting_camera).setOnClickListener(clickListener);
        findViewById(R.id.setting_video).setOnClickListener(clickListener);
        findViewById(R.id.setting_date).setOnClickListener(clickListener);
        findViewById(R.id.setting_info).setOnClickListener(clickListener);
        findViewById(R.id.setting_info2).setOnClickListener(clickListener);
        findViewById(R.id.setting_info3).setOnClickListener(clickListener);
        findViewById(R.id.setting_info4).setOnClickListener(clickListener);
        findViewById(R.id.setting_info5).setOnClickListener(clickListener);
        // A tap opens the system settings; a long press opens the advanced ones.
        LongClickUtils.setLongClick(handler, findViewById(R.id.setting_system), this, 3000, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as consumed.
                startActivity(new Intent(SettingActivity2.this, advancedActivity2.class));
                return true;
            }
        });
    }

    /**
     * Back in front after a settings screen closes: the camera's settings are read again, as that
     * screen may have changed them.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        ((ExampleApplication) getApplication()).m_retrycmd.touch_trigger(retrycmd.getsetting_flag);
    }

    /**
     * The tap on the system settings entry (LongPressTouchListener).
     */
    public void callintent() {
        startActivity(new Intent(this, SystemSettingActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event finishes the screen; repeats while the key is held skip
        // finish, and every event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row opens its own screen on top of this hub, and when that screen closes
            // onRestart reads the settings again. Close and its surrounding layout both finish the
            // hub, and any other id does nothing.
            switch (v.getId()) {
                case R.id.setting_camera:
                    startActivity(new Intent(SettingActivity2.this, CameraSettingActivity.class));
                    break;
                case R.id.setting_video:
                    startActivity(new Intent(SettingActivity2.this, VidoSettingActivity.class));
                    break;
                case R.id.setting_date:
                    startActivity(new Intent(SettingActivity2.this, DateActivity.class));
                    break;
                case R.id.setting_info:
                    startActivity(new Intent(SettingActivity2.this, Activity_info.class));
                    break;
                case R.id.setting_info2:
                    startActivity(new Intent(SettingActivity2.this, Activity_info2.class));
                    break;
                case R.id.setting_info3:
                    startActivity(new Intent(SettingActivity2.this, Activity_info3.class));
                    break;
                case R.id.setting_info4:
                    startActivity(new Intent(SettingActivity2.this, Activity_info4.class));
                    break;
                case R.id.setting_info5:
                    startActivity(new Intent(SettingActivity2.this, Activity_info5.class));
                    break;
                case R.id.close:
                case R.id.close_layout:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
