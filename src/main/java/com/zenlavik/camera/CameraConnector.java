/*
 * Abstract connect step for a camera link. RemoteCamera.connectWith calls connect, reads the
 * errorCode entry of the returned map, and on 0 takes the session field as its live session. While
 * a connect is in flight, its consumeResult reaches the connector through fetchResult.
 */
package com.zenlavik.camera;

import android.content.Context;

import com.zenlavik.command.CommandResult;
import com.zenlavik.util.DeviceInfo;

import java.util.HashMap;

public abstract class CameraConnector {
    public CameraSession session;

    public abstract HashMap<String,Object> fetchResult(int cmdId);

    public HashMap<String,Object> makeResult(int errorCode, Object... pairs) {
        return CommandResult.buildParamMap(errorCode, pairs);
    }

    public abstract HashMap<String, Object> connect(Context context, String data1, byte[] b, DeviceInfo deviceInfo, boolean multiplePort, int cmdId);
}
