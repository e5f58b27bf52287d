package com.zenlavik.fncamera;

import java.io.File;
import java.util.HashMap;

/**
 * Callbacks from FNRemoteCamera; the thread they arrive on is not set here.
 */
public interface OnRemoteCameraListener {
	/**
	 * Callback for thumb download result. 
	 * @param userData the same object with what being input to the download method
	 * @param localFileSdcard file in sdcard
	 * @param remoteFilePath thumb path in camera
	 * @param downloadSize file download size
	 * @param fileSize file size
	 * @param fileInfo file information
	 * @param isCompleted whether the transfer is completed
	 * @param event the transfer status
	 */
	public void onThumbTransfer(Object userData, File localFileSdcard, String remoteFilePath, long downloadSize, long fileSize,
                                HashMap<String, Object> fileInfo, boolean isCompleted, FNDataTransferStatus event);
	/**
	 * Callback for file transfer result. 
	 * @param userData the same object with what being input to the transfer method
	 * @param localFileSdcard file in sdcard
	 * @param remotePath file path in camera
	 * @param uploadSize transferred size
	 * @param fileSize file size
	 * @param status file information
	 * @param event the transfer status
	 */
	public void onFileTransfer(Object userData, File localFileSdcard, String remotePath, long uploadSize, long fileSize,
                               HashMap<String, Object> status, FNDataTransferStatus event);


	/**
	 * Callback for notifications from camera.
	 * @param errorCode the notification code
	 * @param data Data according to the code
	 */
	public void onNotification(int errorCode, HashMap<String, Object> data);
	
	/**
	 * Callback when the application is disconnected from camera.
	 */
	public void onDisconnected();
	
	/**
	 * Callback when the connection was unstable and the application reconnected to camera successfully.
	 */
	public void onCameraUnstableAndReconnectSuccess();
}
