package com.zenlavik.camera.remote;

import android.content.Context;

import app.util.TextHelper;
import com.zenlavik.camera.CameraSession;
import com.zenlavik.command.CommandExecutor;
import com.zenlavik.command.TransferManager;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.zenlavik.util.FNLog;
import com.zenlavik.util.FNWifiManager;
import com.zenlavik.util.SocketClient;
import com.zenlavik.util.TraceLogger;
import com.zenlavik.util.WaitLatch;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;

public class OtusControl extends CameraSession implements TransferManager.TransferListener, SocketClient.CloseListener {
    public WaitLatch pendingRequest;
    public int port;
    public WaitLatch recordTimer;
    public String cachedValue;
    public byte[] recvBuffer;
    public byte[] modelBytes;
    public OnRemoteCameraListener listener;
    public String[] videoResolutions;
    public String[] photoResolutions;
    public String[] languages;
    public String[] modes;
    public String[] backVideoResolutions;
    public String[] volumes;
    public String[] captureModes;
    public boolean busy = false;
    public String dualMode = "1s1s";
    public boolean connected3 = true;
    public boolean busy2 = false;
    public int firstLimit = 911;
    public int photoFisheyeMask = 911;
    public int firmwareVersion = 0;
    public boolean extendedFormat = false;
    public boolean rtmpEnabled = false;
    public boolean hasAudio = false;
    public boolean hasWifi = false;
    public boolean hasLed = false;
    public boolean hasGps = false;
    public boolean altRtmpProtocol = false;
    public boolean hasP2pChina = false;
    public int frameLimit = 7;
    public int minVersion = 1;
    public int featureFlags = 3;
    public int onlineFlags = 15;
    public boolean keepAlive = false;
    public TraceLogger.TraceWriter callback;
    public FNWifiManager wifiManager;
    public SocketClient connection;
    public byte sessionId;
    public CommandExecutor transport;
    public TransferManager channel1;
    public TransferManager channel2;
    public HashMap<String, String> settings;

    @Override
    public HashMap<String, Object> queryMode(int timeout) {
        Integer success = 0;
        HashMap result = makeResult(0, new Object[0]);
        HashMap settingsResult = parseSettings(false, timeout);
        if (!settingsResult.get("errorCode").equals(success)) {
            return settingsResult;
        }
        result.putAll(settingsResult);
        HashMap statusResult = makeResult(0, new Object[0]);
        OtusCommand command = sendCommand(5, null, 4, timeout);
        if (command.errorCode != 0) {
            statusResult = command.toMap();
        } else {
            byte[] payload = command.payload;
            // The first payload byte is the camera's status; a nonzero mapped code replaces the
            // whole status result with that error.
            int status = statusToErrorCode(payload[0]);
            if (status != 0) {
                statusResult = makeResult(status, new Object[0]);
            } else {
                // After the status byte the payload holds entries of tag id, data length and data
                int offset = 1;
                int tagCount = 0;
                // Each entry needs at least a tag id byte and a length byte, so a lone trailing
                // byte ends the loop without being read.
                while (offset + 1 < payload.length) {
                    byte tagId = payload[offset];
                    // The length is masked to read as unsigned, so one entry holds 0 to 255 data
                    // bytes.
                    int tagLength = payload[offset + 1] & 0xff;
                    // A declared length that runs past the end of the payload stops parsing; tags
                    // read before it are kept and the partial entry is dropped.
                    if (tagLength > payload.length - offset - 2) {
                        break;
                    }
                    byte[] tagData = new byte[tagLength];
                    System.arraycopy(payload, offset + 2, tagData, 0, tagLength);
                    // Skips the two header bytes plus the data, e.g. a tag of length 3 at offset 1
                    // moves the offset to 6.
                    offset += tagLength + 2;
                    String key;
                    String value;
                    // Tag ids other than 0 to 3 are still consumed and logged but add nothing to
                    // the result.
                    if (tagId == 0) {
                        key = "mode";
                        value = parseValue("mode", tagData, 0, false);
                        if (value != null) {
                            statusResult.put(key, value);
                        }
                    } else if (tagId == 1) {
                        String cardStatus = parseValue("card_status", tagData, 0, false);
                        if (cardStatus != null) {
                            statusResult.put("card_status", cardStatus);
                        }
                        String cameraTotal = parseValue("camera_total", tagData, 0, false);
                        if (cameraTotal != null) {
                            statusResult.put("camera_total", cameraTotal);
                        }
                        key = "camera_free";
                        value = parseValue("camera_free", tagData, 0, false);
                        if (value != null) {
                            statusResult.put(key, value);
                        }
                    } else if (tagId == 2) {
                        key = "battery_level";
                        value = parseValue("battery_level", tagData, 0, false);
                        if (value != null) {
                            statusResult.put(key, value);
                        }
                    } else if (tagId == 3) {
                        key = "status";
                        value = parseValue("status", tagData, 0, false);
                        if (value != null) {
                            statusResult.put(key, value);
                        }
                    }
                    tagCount++;
                    FNLog.verbose("FNOtusControl",
                            TextHelper.newBuilderWithIntSuffix("tagID", tagCount, ": ").append(tagId & 0xff).append(", tagData").append(tagCount)
                            .append(": ").append(Arrays.toString(tagData)).toString());
                }
            }
        }
        // Any error from the settings or status step is returned as is, without the keys gathered
        // so far.
        if (!statusResult.get("errorCode").equals(success)) {
            return statusResult;
        }
        result.putAll(statusResult);
        // Each optional key is fetched only when the firmware is new enough and the settings did
        // not already supply it. An error code of -2 is treated as "not supported" and skipped;
        // any other error aborts the query and is returned.
        if (firmwareVersion >= 64 && !result.containsKey("camera_clock")) {
            HashMap paramResult = fetchValue("camera_clock", timeout);
            if (paramResult.get("errorCode").equals(success)) {
                result.put("camera_clock", paramResult.get("param"));
            } else if (!paramResult.get("errorCode").equals(-2)) {
                return paramResult;
            }
        }
        if (firmwareVersion >= 36 && !result.containsKey("sensor_sensitivity")) {
            HashMap paramResult = fetchValue("sensor_sensitivity", timeout);
            if (paramResult.get("errorCode").equals(success)) {
                result.put("sensor_sensitivity", paramResult.get("param"));
            } else if (!paramResult.get("errorCode").equals(-2)) {
                return paramResult;
            }
        }
        // These keys are placeholders with an empty value. They mark the feature as present
        // without asking the camera for a value.
        if (firmwareVersion >= 76 && !result.containsKey("format")) {
            result.put("format", "");
        }
        if (firmwareVersion >= 77 && !result.containsKey("update_firmware")) {
            result.put("update_firmware", "");
        }
        if (firmwareVersion >= 78 && !result.containsKey("camera_reset")) {
            result.put("camera_reset", "");
        }
        int version = firmwareVersion;
        // Capability flags are recomputed from the firmware version on every query, so they stay
        // stale until queryMode runs after a reconnect.
        extendedFormat = version >= 91;
        hasLed = version >= 100;
        // The station entries are added only when none of the three keys came from the settings.
        // With firmware 100 or above the real ssid and password are fetched; fetch errors here are
        // ignored rather than returned.
        if (version >= 83 && !result.containsKey("wifi_station") && !result.containsKey("wifi_station_ssid")
                && !result.containsKey("wifi_station_password")) {
            result.put("wifi_station", "");
            result.put("wifi_station_ssid", "");
            result.put("wifi_station_password", "");
            if (hasLed) {
                Object stationSsid = fetchValue("wifi_station_ssid", timeout).get("param");
                if (stationSsid != null) {
                    result.put("wifi_station_ssid", stationSsid);
                }
                Object stationPassword = fetchValue("wifi_station_password", timeout).get("param");
                if (stationPassword != null) {
                    result.put("wifi_station_password", stationPassword);
                }
                if (stationSsid != null && stationPassword != null) {
                    // The combined value is "ssid|password", and it is set only when both parts
                    // were read.
                    result.put("wifi_station", stationSsid + "|" + stationPassword);
                }
            }
        }
        // The pip style applies only while the dual mode string is "2s2s".
        if (firmwareVersion >= 89 && dualMode.equals("2s2s") && !result.containsKey("pip_style")) {
            HashMap paramResult = fetchValue("pip_style", timeout);
            if (paramResult.get("errorCode").equals(success)) {
                result.put("pip_style", paramResult.get("param"));
            } else if (!paramResult.get("errorCode").equals(-2)) {
                return paramResult;
            }
        }
        int wifiVersion = firmwareVersion;
        hasWifi = wifiVersion >= 98;
        if (wifiVersion >= 95 && !result.containsKey("wifi_mode")) {
            HashMap paramResult = fetchValue("wifi_mode", timeout);
            if (paramResult.get("errorCode").equals(success)) {
                result.put("wifi_mode", paramResult.get("param"));
            } else if (!paramResult.get("errorCode").equals(-2)) {
                return paramResult;
            }
        }
        if (firmwareVersion >= 97 && !result.containsKey("bonjour_discovery_name")) {
            HashMap paramResult = fetchValue("bonjour_discovery_name", timeout);
            if (paramResult.get("errorCode").equals(success)) {
                result.put("bonjour_discovery_name", paramResult.get("param"));
            } else if (!paramResult.get("errorCode").equals(-2)) {
                return paramResult;
            }
        }
        // Port 9002 is treated as the default port, which skips the rtsp transport query;
        // qualifyKey also leaves keys unchanged on that port.
        if (port != 9002 && !result.containsKey("rtsp_transport")) {
            HashMap paramResult = fetchValue("rtsp_transport", timeout);
            if (paramResult.get("errorCode").equals(success)) {
                result.put("rtsp_transport", paramResult.get("param"));
            } else if (!paramResult.get("errorCode").equals(-2)) {
                return paramResult;
            }
        }
        if (firmwareVersion >= 112 && !result.containsKey("push_notification")) {
            HashMap paramResult = fetchValue("push_notification", timeout);
            if (paramResult.get("errorCode").equals(success)) {
                result.put("push_notification", paramResult.get("param"));
            } else if (!paramResult.get("errorCode").equals(-2)) {
                return paramResult;
            }
        }
        if (firmwareVersion >= 114 && !result.containsKey("device_location")) {
            HashMap paramResult = fetchValue("device_location", timeout);
            if (paramResult.get("errorCode").equals(success)) {
                result.put("device_location", paramResult.get("param"));
            } else if (!paramResult.get("errorCode").equals(-2)) {
                return paramResult;
            }
        }
        // A cleared bit in onlineFlags means the matching feature is reported as "off". Bit 0 is
        // wifi playback, bit 1 is wifi download, bit 2 is p2p playback and bit 3 is p2p download.
        // clearState resets the flags to 15, which has all four bits set.
        int wifiPlaybackFlag = onlineFlags & 1;
        String offText = "off";
        if (wifiPlaybackFlag == 0 && !result.containsKey("wifi_online_playback_enable")) {
            result.put("wifi_online_playback_enable", "off");
        }
        if ((onlineFlags & 2) == 0 && !result.containsKey("wifi_download_file_enable")) {
            result.put("wifi_download_file_enable", "off");
        }
        // The p2p keys are read only when bit 0 of minVersion is set and the model string is not
        // "0006".
        if ((minVersion & 1) != 0) {
            byte[] model = modelBytes;
            if (!"0006".equals(decodeUtf8(model, 0, model.length))) {
                if (firmwareVersion >= 102 && !result.containsKey("p2p_uid")) {
                    HashMap paramResult = fetchValue("p2p_uid", timeout);
                    if (paramResult.get("errorCode").equals(success)) {
                        result.put("p2p_uid", paramResult.get("param"));
                    } else if (!paramResult.get("errorCode").equals(-2)) {
                        return paramResult;
                    }
                }
                if (firmwareVersion >= 104 && !result.containsKey("p2p_status")) {
                    HashMap paramResult = fetchValue("p2p_status", timeout);
                    if (paramResult.get("errorCode").equals(success)) {
                        result.put("p2p_status", paramResult.get("param"));
                    } else if (!paramResult.get("errorCode").equals(-2)) {
                        return paramResult;
                    }
                }
                if (firmwareVersion >= 105 && !result.containsKey("p2p_enable")) {
                    HashMap paramResult = fetchValue("p2p_enable", timeout);
                    if (paramResult.get("errorCode").equals(success)) {
                        result.put("p2p_enable", paramResult.get("param"));
                    } else if (!paramResult.get("errorCode").equals(-2)) {
                        return paramResult;
                    }
                }
                hasGps = firmwareVersion >= 110;
                // Unlike its neighbours, the otus domain is fetched with no firmware check.
                if (!result.containsKey("p2p_domain_otus")) {
                    HashMap paramResult = fetchValue("p2p_domain_otus", timeout);
                    if (paramResult.get("errorCode").equals(success)) {
                        result.put("p2p_domain_otus", paramResult.get("param"));
                    } else if (!paramResult.get("errorCode").equals(-2)) {
                        return paramResult;
                    }
                }
                if (firmwareVersion >= 115 && !result.containsKey("p2p_password")) {
                    result.put("p2p_password", "");
                }
                hasP2pChina = firmwareVersion >= 117;
                if (hasP2pChina && !result.containsKey("p2p_domain_otus_china")) {
                    HashMap paramResult = fetchValue("p2p_domain_otus_china", timeout);
                    if (paramResult.get("errorCode").equals(success)) {
                        result.put("p2p_domain_otus_china", paramResult.get("param"));
                    } else if (!paramResult.get("errorCode").equals(-2)) {
                        return paramResult;
                    }
                }
                if ((onlineFlags & 4) == 0 && !result.containsKey("p2p_online_playback_enable")) {
                    result.put("p2p_online_playback_enable", "off");
                }
                if ((onlineFlags & 8) == 0 && !result.containsKey("p2p_download_file_enable")) {
                    result.put("p2p_download_file_enable", "off");
                }
            }
        }
        // The rtmp block runs for firmware below 119, or when the settings already reported
        // rtmp_status.
        if (firmwareVersion < 119 || result.containsKey("rtmp_status")) {
            // Bits of frameLimit select the rtmp targets. Bit 0 is youtube, bit 1 is easylive and
            // bit 2 is facebook, so the reset value 7 enables all three.
            int rtmpTargets = frameLimit;
            boolean youtube = (rtmpTargets & 1) != 0;
            boolean easylive = (rtmpTargets & 2) != 0;
            boolean facebook = (rtmpTargets & 4) != 0;
            if (firmwareVersion >= 86 && youtube) {
                HashMap paramResult = fetchValue("rtmp_stream_id", timeout);
                if (paramResult.get("errorCode").equals(success)) {
                    result.put("rtmp_stream_id", paramResult.get("param"));
                } else if (!paramResult.get("errorCode").equals(-2)) {
                    return paramResult;
                }
            }
            if (firmwareVersion >= 92) {
                if (youtube) {
                    result.put("rtmp_stream_id_youtube", "");
                }
                if (easylive) {
                    result.put("rtmp_stream_id_easylive", "");
                }
                if (facebook) {
                    result.put("rtmp_stream_id_facebook", "");
                }
            }
            int rtmpVersion = firmwareVersion;
            rtmpEnabled = rtmpVersion >= 93;
            if (rtmpEnabled) {
                HashMap paramResult = fetchValue("rtmp_status", timeout);
                if (paramResult.get("errorCode").equals(success)) {
                    String rtmpStatus = (String) paramResult.get("param");
                    result.put("rtmp_status", rtmpStatus);
                    // The status is expected to have the form "enable|connection". Streaming
                    // counts as "on" unless the first part is "off" or the second is "disconnect".
                    // A value without a '|' would make the index of 1 fail.
                    String[] statusParts = rtmpStatus.split("\\|");
                    result.put("rtmp_enable", !statusParts[0].equals("off") && !statusParts[1].equals("disconnect") ? "on" : offText);
                } else {
                    if (!paramResult.get("errorCode").equals(-2)) {
                        return paramResult;
                    }
                    // An unsupported rtmp_status still exposes rtmp_enable, with an empty value.
                    result.put("rtmp_enable", "");
                }
            } else if (rtmpVersion >= 86) {
                result.put("rtmp_enable", "");
            }
            int featureVersion = firmwareVersion;
            hasAudio = featureVersion >= 94;
            altRtmpProtocol = featureVersion >= 116;
        }
        return result;
    }

    /**
     * Tears the session down in a fixed order. Waiters are failed first, then transfers are
     * cancelled and the command executor is stopped. After that the data listener is detached
     * before the socket closes, so no late data is delivered, and the cached camera state is reset
     * last.
     */
    public final HashMap restart(boolean resetKeepAlive) {
        if (resetKeepAlive) {
            keepAlive = false;
        }
        WaitLatch request = pendingRequest;
        if (request != null) {
            request.signalFailure();
        }
        channel1.cancelTransfers(null, null, null, false, true);
        channel2.cancelTransfers(null, null, null, false, true);
        // Marks the session busy while it is being closed; clearState does not reset this flag.
        busy = true;
        transport.cancel();
        connection.setDataListener((SocketClient.DataListener) null);
        connection.close();
        WaitLatch timer = recordTimer;
        if (timer != null) {
            timer.signalFailure();
        }
        clearState();
        return makeResult(0, new Object[0]);
    }

    public OtusControl(Context context, RequestState requestState, TraceLogger.TraceWriter callback) {
        this.callback = callback;
        wifiManager = FNWifiManager.getInstance(context);
        // This value is overwritten by the new SocketClient on the next statement.
        connection = requestState.sessionData;
        // A sessionId of -1 means no session is open; clearState restores this value.
        sessionId = -1;
        connection = new SocketClient();
        transport = new CommandExecutor();
        channel1 = new TransferManager(context, this);
        channel2 = new TransferManager(context, this);
        settings = new HashMap<>();
    }

    public static String decodeUtf8(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, Charset.forName("UTF-8")).trim();
    }

    public static byte[] encodeUtf8(String text) {
        return text.getBytes(Charset.forName("UTF-8"));
    }

    // Encodes the text into a zero-padded buffer of the given size, truncating if needed
    public static byte[] encodeFixed(String text, int size) {
        byte[] result = new byte[size];
        byte[] encoded = encodeUtf8(text);
        System.arraycopy(encoded, 0, result, 0, size >= encoded.length ? encoded.length : size);
        return result;
    }

    // Little-endian encoding of the value into the given number of bytes
    public static byte[] intToBytes(int value, int size) {
        byte[] result = new byte[size];

        for (int index = 0; index < size && value != 0; ++index) {
            result[index] = (byte) (value % 256);
            value /= 256;
        }

        return result;
    }

    // Little-endian decoding of the given number of bytes
    public static int bytesToInt(byte[] bytes, int offset, int length) {
        int result = 0;

        for (int index = 0; index < length; ++index) {
            double digit = bytes[offset + index] & 0xff;
            result = (int) (Math.pow(256.0, index) * digit + result);
        }

        return result;
    }

    /**
     * Returns every cached camera description and limit to its value from before connection, so
     * the next queryMode starts fresh.
     */
    public final void clearState() {
        sessionId = -1;
        recvBuffer = null;
        modelBytes = null;
        settings.clear();
        videoResolutions = null;
        photoResolutions = null;
        languages = null;
        modes = null;
        backVideoResolutions = null;
        volumes = null;
        captureModes = null;
        dualMode = "1s1s";
        connected3 = true;
        busy2 = false;
        firstLimit = 911;
        photoFisheyeMask = 911;
        frameLimit = 7;
        minVersion = 1;
        featureFlags = 3;
        onlineFlags = 15;
        cachedValue = null;
    }

    /**
     * On any port other than 9002, the key is suffixed with ":" and the port minus 2. For example,
     * key "mode" on port 9012 becomes "mode:9010".
     */
    public final String qualifyKey(String key) {
        return port != 9002 ? TextHelper.newBuilderWithTwo(key, ":").append(port - 2).toString() : key;
    }

    @Override
    public String translate(String key, String value) {
        return value;
    }

    @Override
    public HashMap<String, Object> consumeResult(int timeout) {
        return restart(true);
    }

    @Override
    public HashMap<String, Object> requestItem(String name, int timeout) {
        // Always reports -2, the code this class treats as "not supported".
        return makeResult(-2, new Object[0]);
    }

    @Override
    public HashMap<String, Object> sendParamValue(String key, String value, int timeout) {
        return sendParamFlagged(key, value, true, timeout);
    }
}
