package com.zenlavik.camera.remote;

import android.net.Uri;

import com.zenlavik.camera.CameraSession;
import com.zenlavik.camera.RemoteCamera;
import com.zenlavik.command.CommandExecutor;
import com.zenlavik.command.CommandResult;
import com.zenlavik.command.TransferInfo;
import com.zenlavik.command.TransferManager;
import com.zenlavik.command.TransferTask;
import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.zenlavik.util.FNWifiManager;
import com.zenlavik.util.HttpRequest;
import com.zenlavik.util.SocketClient;
import com.zenlavik.util.TraceLogger;
import com.zenlavik.util.WaitLatch;

import app.util.TextHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class OtusControl extends CameraSession implements TransferManager.TransferListener, SocketClient.CloseListener {
    //region Variable Definition

    public WaitLatch pendingRequest;
    public int port;
    public String gatewayMac;
    public WaitLatch activeWaiter;
    public byte[] recvBuffer;
    public byte[] modelBytes;
    public String host;
    public OnRemoteCameraListener listener;
    public String[] backVideoResolutions;
    public String[] videoResolutions;
    public boolean busy = false;
    public int firmwareVersion = 0;
    public TraceLogger.TraceWriter callback;
    public FNWifiManager wifiManager;
    public SocketClient connection;
    public byte sessionId;
    public CommandExecutor transport;
    public TransferManager channel1;
    public TransferManager channel2;
    public HashMap<String, String> settings;
    //endregion

    //region OtusControl Proxy

    @Override
    public void setListener(OnRemoteCameraListener listener) {
        this.listener = listener;
    }
    //endregion

    //region Media

    @Override
    public void startFileDownload(final Object userInfo, final File localFile, final String fileRelativePath, final boolean keepSource, final int startPosition, int timeoutMS) {
        // Thumbnail download is not offered here. The unsupported status is still delivered on the
        // main thread, the same way as other transfer results.
        RemoteCamera.runOnMain(new Runnable() {
            @Override
            public void run() {
                TransferInfo info = new TransferInfo(TransferInfo.MediaType.MEDIA_TYPE_THUMB, userInfo, localFile, (String)fileRelativePath);
                onStatusChanged(null, info, 0, -1, FNDataTransferStatus.DOWNLOAD_NOT_SUPPORT);
            }
        });
    }

    @Override
    public void startFileDownloadFlagged(final Object userInfo, final File localFile, final String remotePath, boolean overwrite, int priority, boolean resumable, int timeoutMS) {
        // The remote path is URL-encoded and appended directly after the host, so it should begin
        // with a slash.
        String url = String.format(Locale.ENGLISH, "http://%s%s", qualifyKey(host), HttpRequest.urlEncode(remotePath));
        URL httpTarget = null;
        try {
            httpTarget = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (httpTarget == null || localFile == null || remotePath == null) {
            RemoteCamera.runOnMain(new Runnable() {
                @Override
                public void run() {
                    TransferInfo info = new TransferInfo(TransferInfo.MediaType.MEDIA_TYPE_FILE, userInfo, localFile, (String)remotePath);
                    // With a file present, the failure is reported as a missing source, which
                    // covers a null path or a bad URL. Without a file, it is reported as a file
                    // creation failure.
                    onStatusChanged(null, info, 0, -1, localFile != null ? FNDataTransferStatus.DOWNLOAD_SOURCE_NOT_FOUND : FNDataTransferStatus.DOWNLOAD_FILE_CREATE_FAIL);
                }
            });
            return;
        }
        // A timeout of -1 means the 10000 ms default. Every other value is passed through
        // unchanged.
        channel1.enqueue(TransferInfo.MediaType.MEDIA_TYPE_FILE, userInfo, localFile, remotePath, overwrite, priority, httpTarget, 1, resumable, timeoutMS == -1 ? 10000 : timeoutMS, new TransferTask.TransferController());
    }

    @Override
    public void startFileUpload(final Object userInfo, final File localFile, final String remotePath, boolean overwrite, int priority, int timeoutMS) {
        RemoteCamera.runOnMain(new Runnable() {
            @Override
            public void run() {
                TransferInfo info = new TransferInfo(TransferInfo.MediaType.MEDIA_TYPE_FILE, userInfo, localFile, (String)remotePath);
                onStatusChanged(null, info, 0, -1, FNDataTransferStatus.UPLOAD_NOT_SUPPORT);
            }
        });
    }

    @Override
    public void onStatusChanged(TransferManager sender, TransferInfo info, long bytesTransferred, long bytesTotal, FNDataTransferStatus status) {
        if (listener != null) {
            // Other media types are not reported.
            if (info.mediaType == TransferInfo.MediaType.MEDIA_TYPE_FILE) {
                listener.onFileTransfer(info.userInfo, info.localFile, info.remotePath, bytesTransferred, bytesTotal, info.fileInfo, status);
            } else if (info.mediaType == TransferInfo.MediaType.MEDIA_TYPE_THUMB) {
                // Thumbnail progress updates are dropped, so listeners only see the final state of
                // a thumbnail transfer.
                if (status != FNDataTransferStatus.DOWNLOADING) {
                    listener.onThumbTransfer(info.userInfo, info.localFile, info.remotePath, bytesTransferred, bytesTotal, info.fileInfo, info.completed, status);
                }
            }
        }
    }
    //endregion

    //region Feature Query

    @Override
    public boolean isReady() {
        // Ready means no command is currently executing on the transport.
        return ((transport.getActiveCount() == 0));
    }

    @Override
    public boolean hasFeature(String featureName) {
        return channel2.hasTransfer(null, null, featureName);
    }

    @Override
    public boolean supportsFeature(String featureName) {
        return false;
    }

    @Override
    public boolean isSupported(String featureName) {
        return channel1.hasTransfer(null, null, featureName);
    }

    @Override
    public String resolveName(String name) {
        return name;
    }

    @Override
    public void sendCommand(String cmd, boolean overwrite, int priority) {
        channel1.cancelTransfers(null, null, cmd, overwrite, true);
    }
    //endregion

    //region Event Callback
    @Override
    public void onClosed() {
        // A fresh latch is published before the retry thread starts. The thread keeps its own
        // reference, so it can tell whether this attempt was completed by someone else while it
        // slept or connected.
        pendingRequest = new WaitLatch();
        final WaitLatch lastLatch = pendingRequest;
        Thread verifyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // At most three attempts, each preceded by a 500 ms pause, a 2000 ms connect
                // timeout and up to 2000 ms for the session reply.
                int loopCount = 3;
                while (loopCount != 0) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    WaitLatch waitObj = new WaitLatch();
                    // The waiter is exposed before any traffic is cancelled, so a reply that
                    // arrives after reconnecting can complete this attempt.
                    activeWaiter = waitObj;
                    transport.cancel();
                    if (lastLatch.isDone()) {
                        pendingRequest = null;
                        return;
                    }
                    // Stop retrying once the phone has joined a different network
                    String checkMac = wifiManager.getGatewayMac();
                    // A null gateway MAC does not end the loop. Only a MAC that differs from the
                    // stored one does.
                    if (checkMac != null && !checkMac.equals(gatewayMac)) {
                        break;
                    }
                    if (connection.connect(host, port, 2000)) {
                        if (lastLatch.isDone()) {
                            pendingRequest = null;
                            // If another path finished the latch during connect, the newly opened
                            // connection is discarded by restarting the session.
                            restart(false);
                            return;
                        }

                        waitObj.waitFor(2000L);
                        activeWaiter = null;
                        // Success also requires the session id and both buffers filled by the
                        // handshake. Otherwise the attempt counts as a failure and the loop
                        // continues.
                        if (waitObj.isSuccess() && sessionId != -1 && recvBuffer != null && modelBytes != null) {
                            pendingRequest = null;
                            lastLatch.signalSuccess();
                            if (listener != null) {
                                listener.onCameraUnstableAndReconnectSuccess();
                            }
                            return;
                        }
                    } else if (lastLatch.isDone()) {
                        pendingRequest = null;
                        return;
                    }
                    loopCount--;
                }

                pendingRequest = null;
                lastLatch.signalFailure();
                restart(false);

                if (listener != null) {
                    // The listener is cleared before it is notified, so onDisconnected fires once
                    // and later status callbacks go nowhere.
                    OnRemoteCameraListener temp = listener;
                    listener = null;
                    temp.onDisconnected();
                }
            }
        });
        verifyThread.start();
    }
    //endregion

    //region Command Query/Override
    @Override
    public HashMap<String, Object> fetchParam(String fileFullPath, int timeoutMS) {
        String contents;
        String url;
        url = TextHelper.newBuilderWith("http://")
                .append(qualifyKey(host))
                .append(fileFullPath).toString();

        // A timeout of -1 means 15000 ms. Any transport error is reported as -6 without parsing
        // the body.
        CommandResult retValue = transport.execute(new CommandResult(url), timeoutMS == -1 ? 15000 : timeoutMS);
        if (retValue.errorCode != 0) {
            return makeResult(-6);
        }

        ArrayList<HashMap<String, Object>> infoList = new ArrayList();
        contents = retValue.toString();
        String[] lines = contents.split("\n");

        // Each file is one table row of the camera's HTML directory listing
        for (String line : lines) {
            if (!line.startsWith("<tr><td class=\"n\">")) {
                continue;
            }
            // The cell tag is 14 characters, so adding 23 lands 9 characters past its end, at the
            // start of the quoted link target; the name runs up to the next closing quote.
            int index = line.indexOf("<td class=\"n\">") + 15 + 8;
            int lastIndex = line.indexOf("\">", index);
            String fileName = line.substring(index, lastIndex);
            // Adding 14 starts the text right after the 14-character cell tag and reads up to its
            // closing td.
            index = line.indexOf("<td class=\"m\">") + 15 - 1;
            lastIndex = line.indexOf("</td>", index);
            String time = line.substring(index, lastIndex);
            index = line.indexOf("<td class=\"s\">") + 15 - 1;
            lastIndex = line.indexOf("</td>", index);
            String sizeText = line.substring(index, lastIndex);
            // Rows whose name contains ".../" or whose time is "&nbsp" are skipped and never reach
            // the result list.
            if (fileName.contains(".../") || time.contains("&nbsp")) {
                continue;
            }
            fileName = Uri.decode(fileName);
            SimpleDateFormat sdf = null;
            try {
                sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                // The listing shows times as, for example, "2020-Jan-05 10:20:30", which is
                // rewritten as "2020-01-05 10:20:30". An unparsable time falls back to formatting
                // epoch 0 in the device's time zone, so the row is still listed.
                time = sdf.format(new SimpleDateFormat("yyyy-MMM-dd " + "HH:mm:ss", Locale.ENGLISH).parse(time));

            } catch (Exception e) {
                e.printStackTrace();
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                time = sdf.format(0);
            }

            long sizeInt = 0;
            try {
                // Suffixes are checked in K, M, G order with binary multiples, so "1.5M" becomes
                // 1.5 * 1024 * 1024 = 1572864. Text with none of these suffixes, or a number that
                // fails to parse, leaves the size at 0.
                if (sizeText.contains("K")) {
                    float sizeFloat = Float.valueOf(sizeText.replace("K", ""));
                    sizeInt = (long) (sizeFloat * 1024);
                } else if (sizeText.contains("M")) {
                    float sizeFloat = Float.valueOf(sizeText.replace("M", ""));
                    sizeInt = (long) (sizeFloat * 1024 * 1024);
                } else if (sizeText.contains("G")) {
                    float sizeFloat = Float.valueOf(sizeText.replace("G", ""));
                    sizeInt = (long) (sizeFloat * 1024 * 1024 * 1024);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, Object> fileInfo = new HashMap();
            fileInfo.put("name", fileName);
            // The path is the requested directory with the decoded name appended, so fileFullPath
            // is expected to end with a separator.
            fileInfo.put("path", fileFullPath + fileName);
            fileInfo.put("date", time);
            fileInfo.put("size", sizeInt + "");
            infoList.add(fileInfo);
        }

        return makeResult(0, "param", infoList);
    }

    @Override
    public HashMap<String, Object> sendParam(String path, String parameter, int timeoutMS) {
        if (path == null) return makeResult(-5);
        // Nothing is sent to the camera. The result is the encoded URL of the path on the camera
        // host.
        return makeResult(0, "param", String.format(Locale.ENGLISH, "http://%s%s", qualifyKey(host), HttpRequest.urlEncode(path)));
    }

    @Override
    public HashMap<String, Object> startRecording(int timeoutMS) {
        // The payload byte 1 starts recording and 0 stops it. The first byte of the reply is
        // mapped to the returned error code.
        OtusCommand command = executeCommand(8, new byte[]{1}, 6, timeoutMS);
        if (command.errorCode == 0) {
            int errorCode = toErrorCode(command.payload[0]);
            if (errorCode == -4) {
                // Report a removed memory card instead of the generic failure
                HashMap<String, Object> cardStatus = getSetting("card_status", timeoutMS);
                // This runs an extra settings query only when the start fails with -4. A "removed"
                // card turns the result into -15.
                if (cardStatus.get("errorCode").equals(0) && cardStatus.get("param").equals("removed")) {
                    errorCode = -15;
                }
            }
            return makeResult(errorCode);
        }
        // A transport-level failure is returned as the command's own map, not as a camera error
        // code.
        return command.toMap();
    }

    @Override
    public HashMap<String, Object> stopRecording(int timeoutMS) {
        OtusCommand command = executeCommand(8, new byte[]{0}, 6, timeoutMS);
        if (command.errorCode == 0) {
            return makeResult(toErrorCode(command.payload[0]));
        }
        return command.toMap();
    }
    //endregion
}
