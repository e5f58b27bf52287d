/*
 * Sets up the application at process start. It initialises the remote camera library and JPush
 * push messaging, and creates the app-wide network thread and retry-command objects. Other
 * components can reach these through the public fields on this Application.
 */
package com.norbelor.TypeS.JPush;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.norbelor.TypeS.Backup_Dashcam.Networkthread;
import com.norbelor.TypeS.Backup_Dashcam.retrycmd;
import com.zenlavik.fncamera.FNRemoteCamera;

import java.util.HashMap;

/**
 * 启动application
 */
public class ExampleApplication extends Application {
    private static final String TAG = "Type_S_Drive";


    public Networkthread m_Networkthread;
    public retrycmd m_retrycmd;
    public HashMap<String, Object> connect;

    /**
     * Created together with the Application object, so it exists before onCreate runs.
     */
    public FNRemoteCamera mCamera = new FNRemoteCamera();
    @Override
    public void onCreate() {
        Logger.d(TAG, "[ExampleApplication] onCreate");
        super.onCreate();

        FNRemoteCamera.init(this);
        // Debug mode is set before init so that it applies to the setup logging too.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // The null checks keep any instance that was already assigned.
        if (m_Networkthread == null) {
            m_Networkthread = new Networkthread();
        }
        if (m_retrycmd == null) {
            m_retrycmd = new retrycmd();
        }
    }

}
