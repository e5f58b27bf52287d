/*
 * Front end for one remote camera. It connects through a CameraConnector, keeps the resulting
 * CameraSession, forwards commands to it, and relays session callbacks to the app's listener on
 * the main thread. init stores the shared context, the thread treated as main, and a main-looper
 * Handler, which connect and runOnMain rely on. The ready flag blocks overlapping connects, and
 * pendingConnector exposes the connector while a connect is in flight. Most forwarding methods
 * return an errorCode -3 map when no session exists; void ones then do nothing.
 */
package com.zenlavik.camera;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import com.zenlavik.camera.remote.OtusSession;
import com.zenlavik.command.CommandResult;
import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.fncamera.FNRemoteDiscovery;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.zenlavik.util.DeviceInfo;
import com.zenlavik.util.ServerAutoCheck;
import com.zenlavik.util.TraceLogger;
import com.zenlavik.util.WaitLatch;
import net.zennora.NetworkBinder;
import net.zennora.monitor.WifiStateReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RemoteCamera implements OnRemoteCameraListener {
    public static Context appContext;
    /**
     * True only while connectWith is inside connector.connect.
     */
    public static boolean connecting;
    public static Thread mainThread;
    public static Handler mainHandler;
    public static BroadcastReceiver wifiReceiver;
    /**
     * False while connect is running; every return path of connect sets it back to true.
     */
    public boolean ready = true;
    /**
     * Set only during connectWith, so consumeResult can finish a connect that is still in
     * progress.
     */
    public CameraConnector pendingConnector;
    public CameraSession session;
    public OnRemoteCameraListener listener;

    /**
     * Also starts ServerAutoCheck's first check and its periodic checks, and initializes
     * TraceLogger.
     */
    public static void init(Application app) {
        appContext = app;
        // runOnMain compares against this thread, so whichever thread calls init counts as main.
        mainThread = Thread.currentThread();
        mainHandler = new Handler(Looper.getMainLooper());
        ServerAutoCheck.init(app);
        ServerAutoCheck.checkServer(false);
        ServerAutoCheck.startPeriodicCheck();
        TraceLogger.init(app);
    }

    public static boolean isConnecting() { return connecting; }

    public RemoteCamera() {}

    public void setListener(OnRemoteCameraListener li) {
        listener = li;
    }

    /**
     * True when no connect is running, or when one is running but a ready session already exists.
     */
    public boolean isAvailable() {
        if (!ready) {
            if (session == null || !session.isReady()) {
                return false;
            }
        }
        return true;
    }

    public HashMap<String, Object> connect(String target, byte[] authData, boolean isRecording, int transactionId) {
        // Rejects a second connect while one is in progress with errorCode -13.
        if (!ready) {
            return CommandResult.buildParamMap(-13);
        }
        // Releases any previous session or pending connector first; its result is discarded.
        consumeResult(transactionId);
        ready = false;

        // If access is denied, the connect fails with -2, no session is kept, and a new server
        // check starts.
        if (!ServerAutoCheck.checkAccess()) {
            session = null;
            ServerAutoCheck.checkServer(false);
            ready = true;
            return CommandResult.buildParamMap(-2);
        }

        DeviceInfo deviceInfo = null;
        String connectAddr = target;
        // "ble:" targets are looked up through discovery; connectAddr becomes null so the
        // connector relies on deviceInfo instead of an address.
        if (target.startsWith("ble:")) {
            Object devObj = FNRemoteDiscovery.getInstance(appContext).getDeviceInfo(target);
            if (devObj == null || !(devObj instanceof DeviceInfo)) {
                ready = true;
                return CommandResult.buildParamMap(-2);
            }
            deviceInfo = (DeviceInfo)devObj;
            connectAddr = null;
        }

        Context ctx = appContext;
        // Register the Wi-Fi network callback or receiver once
        synchronized (RemoteCamera.class) {
            if (wifiReceiver == null) {
                ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                WaitLatch latch = new WaitLatch();
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                NetworkBinder binder = new NetworkBinder(cm, latch);
                cm.registerNetworkCallback(builder.build(), binder);
                latch.waitFor(1000L);
                if (latch.isTimedOut()) {
                    cm.unregisterNetworkCallback(binder);
                } else {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.net.wifi.STATE_CHANGE");
                    wifiReceiver = new WifiStateReceiver(cm);
                    ctx.registerReceiver(wifiReceiver, filter);
                }
            }
        }

        HashMap<String, Object> result = connectWith(new OtusSession(), connectAddr, authData, deviceInfo, isRecording, transactionId);
        // connectWith returns null only when the connector reported -2. That result is reported as
        // a fresh -2 map after the session is cleared and the server is rechecked.
        if (result == null) {
            session = null;
            ServerAutoCheck.checkServer(false);
            ready = true;
            return CommandResult.buildParamMap(-2);
        } else {
            ready = true;
            return result;
        }
    }

    /**
     * Picks the pending connector first, then the session, and clears the field before calling, so
     * the object is detached whatever it returns. With neither present the result is errorCode -3.
     */
    public HashMap<String, Object> consumeResult(int transactionId) {
        HashMap<String, Object> result;
        if (pendingConnector != null) {
            CameraConnector pending = pendingConnector;
            pendingConnector = null;
            result = pending.fetchResult(transactionId);
        } else if (session == null) {
            result = CommandResult.buildParamMap(-3);
        } else {
            CameraSession current = session;
            session = null;
            result = current.consumeResult(transactionId);
        }
        return result;
    }

    /**
     * Without a session, returnKey is returned as given.
     */
    public String translate(String inputKey, String returnKey) {
        return session == null ? returnKey : session.translate(inputKey, returnKey);
    }

    public void sendCommand(String params, boolean sync, int txId) {
        if (session != null) {
            session.sendCommand(params, sync, txId);
        }
    }


    /**
     * Like the other query methods below, this returns an errorCode -3 map when no session exists.
     */
    public HashMap<String, Object> fetchItem(String type, int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.fetchItem(type, txId);
    }

    /**
     * inParam and itemId are passed on as the session's paramName and value arguments.
     */
    public HashMap<String, Object> sendParam(String inParam, String itemId, int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.sendParam(inParam, itemId, txId);
    }

    public HashMap<String, Object> fetchSetting(String itemType, int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.fetchSetting(itemType, txId);
    }

    public HashMap<String, Object> queryParamList(int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.queryParamList(txId);
    }

    public HashMap<String, Object> sendParamValue(String name, String value, int txId) {
        HashMap<String, Object> result = session == null ? CommandResult.buildParamMap(-3) : session.sendParamValue(name, value, txId);
        return result;
    }

    public HashMap<String, Object> sendParamFlagged(String paramType, String paramId, boolean forceApply, int txId) {
        HashMap<String, Object> result = session == null ? CommandResult.buildParamMap(-3) : session.sendParamFlagged(paramType, paramId, forceApply, txId);
        return result;
    }

    public HashMap<String, Object> queryInfo(int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.queryInfo(txId);
    }

    public HashMap<String, Object> fetchValue(String cmdStr, int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.fetchValue(cmdStr, txId);
    }

    public HashMap<String, Object> queryStatus(int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.queryStatus(txId);
    }

    public HashMap<String, Object> sendData(byte[] chunkData, int chunkSize) {
        return session == null ? CommandResult.buildParamMap(-3) : session.sendData(chunkData, chunkSize);
    }

    public HashMap<String, Object> queryBattery(int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.queryBattery(txId);
    }

    public void startFileUpload(Object fileObj, File localFile, String remotePath, boolean isOverwrite, int txId, int extraFlags) {
        if (session != null) {
            session.startFileUpload(fileObj, localFile, remotePath, isOverwrite, txId, extraFlags);
        }
    }

    public HashMap<String, Object> queryFirmware(int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.queryFirmware(txId);
    }

    public HashMap<String, Object> fetchStatus(String getStr, int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.fetchStatus(getStr, txId);
    }

    public HashMap<String, Object> queryTime(int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.queryTime(txId);
    }

    public boolean isSupported(String engModel) {
        return session != null && session.isSupported(engModel);
    }

    // Merges the first "param" entry into the result on success
    public HashMap<String, Object> queryInfoParams(int txId) {
        HashMap<String, Object> result = queryParamList(txId);
        if (result.get("errorCode").equals(0)) {
            ArrayList<HashMap<String, String>> params = (ArrayList<HashMap<String, String>>) result.get("param");
            result.putAll(params.get(0));
        }
        return result;
    }

    public HashMap<String, Object> queryMode(int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.queryMode(txId);
    }

    public HashMap<String, Object> fetchParam(String itemId, int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.fetchParam(itemId, txId);
    }

    public HashMap<String, Object> queryZoom(int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.queryZoom(txId);
    }

    public HashMap<String, Object> fetchOption(String key, int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.fetchOption(key, txId);
    }

    public HashMap<String, Object> queryExposure(int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.queryExposure(txId);
    }

    public HashMap<String, Object> queryResolution(int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.queryResolution(txId);
    }

    /**
     * Forwards to the session's queryStorage.
     */
    public HashMap<String, Object> queryCapabilities(int txId) {
        return session == null ? CommandResult.buildParamMap(-3) : session.queryStorage(txId);
    }

    public void startFileDownload(Object fileObj, File destFile, String remotePath, boolean openAfter, int txId, int extraFlags) {
        if (session != null) {
            session.startFileDownload(fileObj, destFile, remotePath, openAfter, txId, extraFlags);
        }
    }

    public void startFileDownloadFlagged(Object fileObj, File destFile, String remotePath, boolean openAfter, int txId, boolean skipExisting, int extraFlags) {
        if (session != null) {
            session.startFileDownloadFlagged(fileObj, destFile, remotePath, openAfter, txId, skipExisting, extraFlags);
        }
    }

    public boolean hasFeature(String key) {
        return session != null && session.hasFeature(key);
    }

    public boolean supportsFeature(String key) {
        return session != null && session.supportsFeature(key);
    }

    public String resolveName(String symName) {
        return session == null ? symName : session.resolveName(symName);
    }

    public void setOption(String key, int value) {
        if (session != null) {
            session.setOption(key, value);
        }
    }

    public void setParam(String key, int value) {
        if (session != null) {
            session.setParam(key, value);
        }
    }

    public void handleNotification(int notification) {
        if (session != null) {
            session.handleNotification(notification);
        }
    }

    /**
     * pendingConnector is set before connect so consumeResult can reach this connector
     * mid-connect. On errorCode 0 the connector's session becomes the live one, with this object
     * as its listener, so its callbacks pass through the relays below. Errors other than -2 are
     * returned unchanged without adopting a session.
     */
    public HashMap<String, Object> connectWith(CameraConnector connector, String target, byte[] authData, DeviceInfo deviceInfo, boolean isRecording, int transactionId) {
        connecting = true;
        pendingConnector = connector;
        HashMap<String, Object> result = connector.connect(appContext, target, authData, deviceInfo, isRecording, transactionId);
        Object errorObj = result.get("errorCode");
        if (errorObj.equals(0)) {
            session = connector.session;
            session.setListener(this);

            // Report unless the camera runs in Wi-Fi station mode
            boolean needsMode = true;
            ArrayList<HashMap<String, String>> items = (ArrayList<HashMap<String, String>>) result.get("settinginfos");
            if (items != null) {
                for (HashMap<String, String> item : items) {
                    if (item.get("type").equals("wifi_mode") && item.get("param").equals("station")) {
                        needsMode = false;
                        break;
                    }
                }
            }
            if (needsMode) {
                ServerAutoCheck.reportDeviceInfo(result);
            }
            ServerAutoCheck.checkServer(false);
        } else if (errorObj.equals(-2)) {
            // Mapped to null so connect can clear state and answer with its own -2 map.
            result = null;
        }
        connecting = false;
        pendingConnector = null;
        return result;
    }

    /**
     * Runs inline on the init thread; from any other thread the task is queued on the main looper.
     */
    public static void runOnMain(Runnable task) {
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(task);
        } else {
            task.run();
        }
    }

    /**
     * Always queues, even from the main thread, so the task runs after the current one returns.
     */
    public static void postToMain(Runnable task) {
        mainHandler.post(task);
    }

    @Override
    public void onNotification(final int notification, final HashMap<String, Object> press) {
        // The listener and session are read when the task runs, not when the notification arrives.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Notification 34 also goes back into the session before the listener sees it,
                    // and only when a listener is set.
                    if (notification == 34 && session != null) {
                        session.handleNotification(notification);
                    }
                    listener.onNotification(notification, press);
                }
            }
        });
    }

    @Override
    public void onDisconnected() {
        // Like the other relays below, this drops the event if no listener is set when it runs on
        // the main thread.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        });
    }

    @Override
    public void onCameraUnstableAndReconnectSuccess() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCameraUnstableAndReconnectSuccess();
                }
            }
        });
    }

    @Override
    public void onFileTransfer(final Object object, final File file, final String errorMsg, final long reason, final long totalBytes, final HashMap<String, Object> progress, final FNDataTransferStatus status) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFileTransfer(object, file, errorMsg, reason, totalBytes, progress, status);
                }
            }
        });
    }

    @Override
    public void onThumbTransfer(final Object object, final File file, final String errorMsg, final long reason, final long totalBytes, final HashMap<String, Object> result, final boolean isRecording, final FNDataTransferStatus status) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onThumbTransfer(object, file, errorMsg, reason, totalBytes, result, isRecording, status);
                }
            }
        });
    }
}
