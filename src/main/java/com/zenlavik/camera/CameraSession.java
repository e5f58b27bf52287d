/*
 * Abstract session contract that RemoteCamera forwards to once a connector has produced a session.
 * Most operations take a transaction ID and return a result map. Transfers, setters and
 * sendCommand return nothing. setListener receives the RemoteCamera, which relays callbacks to the
 * app.
 */
package com.zenlavik.camera;

import com.zenlavik.command.CommandResult;
import com.zenlavik.fncamera.OnRemoteCameraListener;

import java.io.File;
import java.util.HashMap;

public abstract class CameraSession {

    public abstract HashMap<String, Object> connect(String target, byte[] authData, boolean isRecording, int transactionId);

    public abstract void setListener(OnRemoteCameraListener listener);

    /**
     * RemoteCamera calls this only after dropping its own reference, as the last call to a session
     * that is being released or replaced.
     */
    public abstract HashMap <String, Object> consumeResult(int transactionId);

    public abstract HashMap <String, Object> fetchItem(String type, int transactionId);

    public abstract HashMap <String, Object> fetchParam(String param, int transactionId);

    public abstract HashMap <String, Object> sendParamValue(String itemId, String value, int transactionId);

    public abstract HashMap <String, Object> sendParamFlagged(String itemId, String value, boolean flag, int transactionId);

    public abstract HashMap <String, Object> sendParam(String paramName, String value, int transactionId);

    public abstract HashMap <String, Object> queryInfo(int transactionId);

    public abstract HashMap <String, Object> queryParamList(int transactionId);

    public abstract HashMap <String, Object> fetchValue(String name, int transactionId);

    /**
     * Unlike the other calls this takes no transaction ID, only a chunk buffer and its size.
     */
    public abstract HashMap <String, Object> sendData(byte[] chunkData, int chunkSize);

    public abstract HashMap <String, Object> fetchSetting(String name, int transactionId);

    public abstract void sendCommand(String params, boolean waitResponse, int transactionId);

    public abstract void startFileDownload(Object fileObj, File destFile, String remotePath, boolean openAfter, int txId, int extraFlags);

    public abstract void startFileDownloadFlagged(Object fileObj, File destFile, String remotePath, boolean openAfter, int txId, boolean skipExisting, int extraFlags);

    public abstract void startFileUpload(Object fileObj, File localFile, String remotePath, boolean isOverwrite, int transactionId, int extraFlags);

    /**
     * RemoteCamera answers false without a session, so this is only asked of a live session.
     */
    public abstract boolean isSupported(String name);

    public abstract boolean isReady();

    public abstract HashMap <String, Object> fetchStatus(String status, int transactionId);

    public abstract HashMap <String, Object> queryStatus(int transactionId);

    /**
     * RemoteCamera reaches this through its queryCapabilities method.
     */
    public abstract HashMap <String, Object> queryStorage(int transactionId);

    public abstract HashMap <String, Object> queryBattery(int transactionId);

    public abstract HashMap <String, Object> fetchOption(String option, int transactionId);

    public abstract void setOption(String option, int value);

    public abstract HashMap <String, Object> queryFirmware(int transactionId);

    /**
     * Besides direct forwarding, RemoteCamera calls this with notification 34 before relaying that
     * notification to its listener.
     */
    public abstract void handleNotification(int notification);

    public abstract HashMap <String, Object> queryTime(int transactionId);

    public abstract HashMap <String, Object> queryMode(int transactionId);

    public abstract HashMap <String, Object> queryZoom(int transactionId);

    public abstract HashMap <String, Object> queryExposure(int transactionId);

    public abstract HashMap <String, Object> queryResolution(int transactionId);

    /**
     * Without a session RemoteCamera reports false for this and for supportsFeature.
     */
    public abstract boolean hasFeature(String name);

    public abstract boolean supportsFeature(String engModel);

    public abstract void setParam(String typeKey, int index);

    /**
     * Without a session RemoteCamera returns the alias unchanged instead of calling this.
     */
    public abstract String resolveName(String alias);

    /**
     * Without a session RemoteCamera returns returnKey as given instead of calling this.
     */
    public abstract String translate(String inputKey, String returnKey);

    /**
     * Builds a result map from an error code and extra pairs, the same way
     * CameraConnector.makeResult does.
     */
    public HashMap<String, Object> makeResult(int code, Object ... pairs) {
        return CommandResult.buildParamMap(code, pairs);
    }
}
