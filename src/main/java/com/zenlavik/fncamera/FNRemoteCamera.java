/*
 * Wraps one RemoteCamera and offers each camera operation as a pair of overloads. The short
 * overload takes its wait time from the timeout field, which starts at DEFAULT_TIMEOUT and changes
 * only through setCustomTimeout. The long overload passes every argument unchanged to a single
 * core method and returns that method's result without checking it. The transfer and stop-transfer
 * methods return nothing. The static init and getSDKVersion need no instance.
 */
package com.zenlavik.fncamera;

import android.app.Application;

import com.zenlavik.camera.RemoteCamera;

import java.io.File;
import java.util.HashMap;

public class FNRemoteCamera {
	
	/**
	 * This is the starting value of timeout. The -1 is forwarded to core like any other wait time,
	 * and how it is treated is decided there.
	 */
	public static final int DEFAULT_TIMEOUT = -1;
	/**
	 * Created once in the constructor and never replaced, so every call on one object reaches the
	 * same RemoteCamera.
	 */
	public RemoteCamera core;
	/**
	 * Read at the moment a short overload runs, so a setCustomTimeout call affects only calls made
	 * after it.
	 */
	public int timeout;
	
	/**
	 * Get the SDK version
	 * @return The current SDK version
	 */
	public static String getSDKVersion()
	{
		// Returns a fixed string and reads no camera state.
		return "v1.15.38.0000100000000";
	}
	
	/**
	 * Initialize the SDK with the given Application.
	 * @param app An instance of Application
	 */
	public static void init(Application app)
	{
		// Static, so it acts on RemoteCamera as a whole rather than on the core of any one
		// FNRemoteCamera.
		RemoteCamera.init(app);
	}
	
	public FNRemoteCamera()
	{
		core = new RemoteCamera();
		timeout = DEFAULT_TIMEOUT;
	}
	
	/**
	 * No wait time is involved here, so timeout plays no part.
	 */
	public void actionComplete(int actionId)
	{
		core.handleNotification(actionId);
	}
	
	/**
	 * All four connect overloads end in core.connect. For example, connect(ip, true) with timeout
	 * untouched becomes connect(ip, true, -1), then connect(ip, null, true, -1), so core receives
	 * null data.
	 */
	public HashMap<String, Object> connect(String ip, boolean useQueue)
	{
		return connect(ip, useQueue, timeout);
	}
	public HashMap<String, Object> connect(String ip, boolean useQueue, int connectionWaitTime)
	{
		return connect(ip, null, useQueue, connectionWaitTime);
	}
	public HashMap<String, Object> connect(String ip, byte[] data, boolean useQueue)
	{
		return connect(ip, data, useQueue, timeout);
	}
	public HashMap<String, Object> connect(String ip, byte[] data, boolean useQueue, int connectionWaitTime)
	{
		// The map from core is returned as it is; no error key is inspected here.
		HashMap<String, Object> result = core.connect(ip, data, useQueue, connectionWaitTime);
		return result;
	}
	
	public HashMap<String, Object> deleteFile(String remoteFilePath)
	{
		return deleteFile(remoteFilePath, timeout);
	}
	/**
	 * Deletion is carried out by core.fetchSetting with the path and the wait time.
	 */
	public HashMap<String, Object> deleteFile(String remoteFilePath, int removeFileWaitTime)
	{
		HashMap<String, Object> result = core.fetchSetting(remoteFilePath, removeFileWaitTime);
		return result;
	}
	public HashMap<String, Object> disconnect()
	{
		return disconnect(timeout);
	}
	/**
	 * Disconnecting is carried out by core.consumeResult with only the wait time.
	 */
	public HashMap<String, Object> disconnect(int disconnectionWaitTime)
	{
		HashMap<String, Object> result = core.consumeResult(disconnectionWaitTime);
		return result;
	}
	public void downloadFile(Object userData, File localFileSdcard, String remoteFilePath, boolean isDeleted, int maxOfAutoThreadCount, boolean isEnableResume)
	{
		downloadFile(userData, localFileSdcard, remoteFilePath, isDeleted, maxOfAutoThreadCount, isEnableResume, timeout);
	}
	/**
	 * This overload passes the resume flag on, so it goes to core.startFileDownloadFlagged.
	 * downloadThumb has no resume flag and uses core.startFileDownload instead.
	 */
	public void downloadFile(Object userData, File localFileSdcard, String remoteFilePath, boolean isDeleted, int maxOfAutoThreadCount, boolean isEnableResume, int receiveFileTimeout)
	{
		core.startFileDownloadFlagged(userData, localFileSdcard, remoteFilePath, isDeleted, maxOfAutoThreadCount, isEnableResume, receiveFileTimeout);
	}
	public void downloadThumb(Object userData, File localFileSdcard, String remoteFilePath, boolean isDeleted, int maxOfAutoThreadCount)
	{
		downloadThumb(userData, localFileSdcard, remoteFilePath, isDeleted, maxOfAutoThreadCount, timeout);
	}
	public void downloadThumb(Object userData, File localFileSdcard, String remoteFilePath, boolean isDeleted, int maxOfAutoThreadCount, int receiveFileTimeout)
	{
		core.startFileDownload(userData, localFileSdcard, remoteFilePath, isDeleted, maxOfAutoThreadCount, receiveFileTimeout);
	}
	public HashMap<String, Object> getFileList(String remoteFilePath)
	{
		return getFileList(remoteFilePath, timeout);
	}
	/**
	 * Listing goes through core.fetchParam with the remote path.
	 */
	public HashMap<String, Object> getFileList(String remoteFilePath, int getFileListWaitTime)
	{
		HashMap<String, Object> result = core.fetchParam(remoteFilePath, getFileListWaitTime);
		return result;
	}
	public HashMap<String, Object> getLivePath()
	{
		return getLivePath(timeout);
	}
	/**
	 * Forwards the same way as getLivePaths: both call core.queryParamList with only the wait
	 * time, and nothing else differs.
	 */
	public HashMap<String, Object> getLivePath(int getLivePathWaitTime)
	{
		HashMap<String, Object> result = core.queryParamList(getLivePathWaitTime);
		return result;
	}
	public HashMap<String, Object> getLivePaths()
	{
		return getLivePaths(timeout);
	}
	public HashMap<String, Object> getLivePaths(int getLivePathsWaitTime)
	{
		HashMap<String, Object> result = core.queryParamList(getLivePathsWaitTime);
		return result;
	}
	public HashMap<String, Object> getRecordTime()
	{
		return getRecordTime(timeout);
	}
	/**
	 * Handled by core.queryCapabilities; no other argument is sent.
	 */
	public HashMap<String, Object> getRecordTime(int getRecordTimeWaitTime)
	{
		HashMap<String, Object> result = core.queryCapabilities(getRecordTimeWaitTime);
		return result;
	}
	public HashMap<String, Object> getSetting(String itemId)
	{
		return getSetting(itemId, timeout);
	}
	/**
	 * getSetting uses core.fetchValue, and getSettingOptions below uses core.fetchOption, each
	 * with the id and the wait time.
	 */
	public HashMap<String, Object> getSetting(String itemId, int getItemWaitTime)
	{
		HashMap<String, Object> result = core.fetchValue(itemId, getItemWaitTime);
		return result;
	}
	public HashMap<String, Object> getSettingOptions(String optionsId)
	{
		return getSettingOptions(optionsId, timeout);
	}
	public HashMap<String, Object> getSettingOptions(String optionsId, int getOptionsWaitTime)
	{
		HashMap<String, Object> result = core.fetchOption(optionsId, getOptionsWaitTime);
		return result;
	}
	public HashMap<String, Object> getSettingsList()
	{
		return getSettingsList(timeout);
	}
	/**
	 * The settings list comes from core.queryMode.
	 */
	public HashMap<String, Object> getSettingsList(int getItemsWaitTime)
	{
		HashMap<String, Object> result = core.queryMode(getItemsWaitTime);
		return result;
	}
	public HashMap<String, Object> getStreamingPath(String type, String streamPath)
	{
		return getStreamingPath(type, streamPath, timeout);
	}
	/**
	 * Both the type and the stream path go to core.sendParam along with the wait time.
	 */
	public HashMap<String, Object> getStreamingPath(String type, String streamPath, int getStreamPathWaitTime)
	{
		HashMap<String, Object> result = core.sendParam(type, streamPath, getStreamPathWaitTime);
		return result;
	}
	/**
	 * These four checks take no wait time and pass the file name, where there is one, straight to
	 * core, so timeout does not affect them.
	 */
	public boolean isCommandReady()
	{
		return core.isAvailable();
	}
	public boolean isFileDownloading(String fileName)
	{
		return core.isSupported(fileName);
	}
	public boolean isFileUploading(String fileName)
	{
		 return core.supportsFeature(fileName);
	}
	public boolean isThumbDownloading(String fileName)
	{
		 return core.hasFeature(fileName);
	}
	/**
	 * paramOut and typeOut below return the String from core.translate and core.resolveName
	 * directly, with no wait time.
	 */
	public String paramOut(String type, String strData)
	{
		return core.translate(type, strData);
	}
	public HashMap<String, Object> pauseStreaming()
	{
		return pauseStreaming(timeout);
	}
	/**
	 * Pause, play and resume streaming go to core.queryResolution, core.fetchStatus and
	 * core.queryExposure; only play sends a stream path.
	 */
	public HashMap<String, Object> pauseStreaming(int getStreamPathWaitTime)
	{
		HashMap<String, Object> result = core.queryResolution(getStreamPathWaitTime);
		return result;
	}
	public HashMap<String, Object> playStreaming(String streamPath)
	{
		return playStreaming(streamPath, timeout);
	}
	public HashMap<String, Object> playStreaming(String streamPath, int getStreamPathWaitTime)
	{
		HashMap<String, Object> result = core.fetchStatus(streamPath, getStreamPathWaitTime);
		return result;
	}
	public HashMap<String, Object> resumeStreaming()
	{
		return resumeStreaming(timeout);
	}
	public HashMap<String, Object> resumeStreaming(int getStreamPathWaitTime)
	{
		HashMap<String, Object> result = core.queryExposure(getStreamPathWaitTime);
		return result;
	}
	public HashMap<String, Object> sendCommand(String jsonStrData)
	{
		return sendCommand(jsonStrData, timeout);
	}
	/**
	 * sendCommand is overloaded on String and byte[]. The String form goes to core.fetchItem and
	 * the byte[] form to core.sendData. A bare sendCommand(null) matches both and does not compile
	 * without a cast.
	 */
	public HashMap<String, Object> sendCommand(String jsonStrData, int getItemWaitTime)
	{
		HashMap<String, Object> result = core.fetchItem(jsonStrData, getItemWaitTime);
		return result;
	}
	public HashMap<String, Object> sendCommand(byte[] dateInBytes)
	{
		return sendCommand(dateInBytes, timeout);
	}
	public HashMap<String, Object> sendCommand(byte[] dateInBytes, int sendDateWaitTime)
	{
		HashMap<String, Object> result = core.sendData(dateInBytes, sendDateWaitTime);
		return result;
	}
	public HashMap<String, Object> sessionHolder()
	{
		return sessionHolder(timeout);
	}
	/**
	 * Handled by core.queryZoom with only the wait time.
	 */
	public HashMap<String, Object> sessionHolder(int sessionHolderWaitTime)
	{
		HashMap<String, Object> result = core.queryZoom(sessionHolderWaitTime);
		return result;
	}
	/**
	 * There is no range check: any int, including a negative one, becomes the wait time of every
	 * later short overload.
	 */
	public void setCustomTimeout(int timeout)
	{
		this.timeout = timeout;
	}
	/**
	 * The listener is passed to core.setListener and is not kept in this class.
	 */
	public void setRemoteCameraListener(OnRemoteCameraListener cameraListener)
	{
		core.setListener(cameraListener);
	}
	public HashMap<String, Object> setSetting(String itemId, String value)
	{
		return setSetting(itemId, value, timeout);
	}
	/**
	 * The three-argument forms are told apart by the third argument. setSetting(id, v, 5) waits 5
	 * and uses core.sendParamValue. setSetting(id, v, true) uses core.sendParamFlagged with the
	 * current timeout.
	 */
	public HashMap<String, Object> setSetting(String itemId, String value, int sendValueWaitTime)
	{
		HashMap<String, Object> result = core.sendParamValue(itemId, value, sendValueWaitTime);
		return result;
	}
	public HashMap<String, Object> setSetting(String itemId, String value, boolean isResetVideoStream)
	{
		return setSetting(itemId, value, isResetVideoStream, timeout);
	}
	public HashMap<String, Object> setSetting(String itemId, String value, boolean isResetVideoStream, int sendValueWaitTime)
	{
		HashMap<String, Object> result = core.sendParamFlagged(itemId, value, isResetVideoStream, sendValueWaitTime);
		return result;
	}
	public HashMap<String, Object> startRecord()
	{
		return startRecord(timeout);
	}
	/**
	 * Recording starts through core.queryStatus and stops through core.queryInfo in stopRecord
	 * below, each with only the wait time.
	 */
	public HashMap<String, Object> startRecord(int startRecordingWaitTime)
	{
		HashMap<String, Object> result = core.queryStatus(startRecordingWaitTime);
		return result;
	}
	public void stopDownloadFile(String localFileSdcard, boolean isEnableResume)
	{
		stopDownloadFile(localFileSdcard, isEnableResume, timeout);
	}
	/**
	 * Calls core's own sendCommand with the local path, the resume flag and the wait time, not
	 * this class's sendCommand overloads.
	 */
	public void stopDownloadFile(String localFileSdcard, boolean isEnableResume, int stopDownloadFileWaitTime)
	{
		core.sendCommand(localFileSdcard, isEnableResume, stopDownloadFileWaitTime);
	}
	public void stopDownloadThumb(String localFileSdcard)
	{
		stopDownloadThumb(localFileSdcard, timeout);
	}
	/**
	 * Stopping a thumb transfer goes to core.setOption, and stopping an upload goes to
	 * core.setParam in stopUploadFile below, each with the local path and the wait time.
	 */
	public void stopDownloadThumb(String localFileSdcard, int stopDownloadThumbWaitTime)
	{
		core.setOption(localFileSdcard, stopDownloadThumbWaitTime);
	}
	public HashMap<String, Object> stopRecord()
	{
		return stopRecord(timeout);
	}
	public HashMap<String, Object> stopRecord(int stopRecordingWaitTime)
	{
		HashMap<String, Object> result = core.queryInfo(stopRecordingWaitTime);
		return result;
	}
	public HashMap<String, Object> stopStreaming()
	{
		return stopStreaming(timeout);
	}
	/**
	 * stopStreaming, stopTakePhoto and takePhoto go to core.queryFirmware, core.queryTime and
	 * core.queryBattery, each with only the wait time.
	 */
	public HashMap<String, Object> stopStreaming(int stopStreamingWaitTime)
	{
		HashMap<String, Object> result = core.queryFirmware(stopStreamingWaitTime);
		return result;
	}
	public HashMap<String, Object> stopTakePhoto()
	{
		return stopTakePhoto(timeout);
	}
	public HashMap<String, Object> stopTakePhoto(int stopTakePhotoWaitTime)
	{
		HashMap<String, Object> result = core.queryTime(stopTakePhotoWaitTime);
		return result;
	}
	public void stopUploadFile(String localFileSdcard)
	{
		stopUploadFile(localFileSdcard, timeout);
	}
	public void stopUploadFile(String localFileSdcard, int stopUploadFileWaitTime)
	{
		core.setParam(localFileSdcard, stopUploadFileWaitTime);
	}
	public HashMap<String, Object> takePhoto()
	{
		return takePhoto(timeout);
	}
	public HashMap<String, Object> takePhoto(int takePhotoWaitTime)
	{
		HashMap<String, Object> result = core.queryBattery(takePhotoWaitTime);
		return result;
	}
	public String typeOut(String strData)
	{

		return core.resolveName(strData);
	}
	public void uploadFile(Object userData, File localFileSdcard, String destPath, boolean isOverWrite, int maxOfAutoThreadCount)
	{
		uploadFile(userData, localFileSdcard, destPath, isOverWrite, maxOfAutoThreadCount, timeout);
	}
	/**
	 * Uploads go to core.startFileUpload; the overwrite flag and the thread count are passed
	 * through without validation.
	 */
	public void uploadFile(Object userData, File localFileSdcard, String destPath, boolean isOverWrite, int maxOfAutoThreadCount, int sendFileWaitTime)
	{
		core.startFileUpload(userData, localFileSdcard, destPath, isOverWrite, maxOfAutoThreadCount, sendFileWaitTime);
	}
}
