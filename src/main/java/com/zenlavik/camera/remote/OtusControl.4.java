package com.zenlavik.camera.remote;

import com.zenlavik.camera.CameraSession;
import com.zenlavik.command.TransferManager;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.zenlavik.util.SocketClient;
import com.zenlavik.util.WaitLatch;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Camera session that maps string setting keys onto numbered requests sent over the socket
 * connection, and turns the replies into result maps keyed by "errorCode", "type" and "param".
 */
public class OtusControl extends CameraSession implements TransferManager.TransferListener, SocketClient.CloseListener {

    public SocketClient connection;
    public TransferManager channel1;
    public byte sessionId;
    public WaitLatch.Callback callback;
    public OnRemoteCameraListener listener;
    public boolean connected;
    public boolean pendingStop;
    public boolean busy = false;
    public boolean connected3 = true;
    public boolean extendedFormat = false;
    public boolean hasAudio = false;
    public boolean altRtmpProtocol = false;
    public boolean pipEnabled = false;

    public HashMap<String, String> settings;
    public String[] modes;
    public String[] captureModes;
    public String[] videoResolutions;


    @Override
    public HashMap<String, Object> sendParamFlagged(String key, String value, boolean flag, int timeout) {
        if (key == null) {
            return makeResult(-5);
        }

        // This is cleared before each call so that only a flag raised while this call runs can
        // lead to the restart at the end.
        pendingStop = false;

        // "wifi" takes "ssid|password" and sets both values
        if (key.equals("wifi")) {
            if (value != null) {
                // The regex must escape the bar, because a bare "|" splits the string between
                // every character. For example, "home|secret" splits into two fields.
                String[] params = value.split("\\|");
                if (params.length == 2) {
                    HashMap<String, Object> result;

                    result = sendParamValue("wifi_ssid", params[0], timeout);
                    // The password is sent only once the SSID has been accepted, so a failed SSID
                    // never leaves a new password paired with the old name.
                    if (!result.get("errorCode").equals(0)) {
                        return result;
                    }
                    result = sendParamValue("wifi_password", params[1], timeout);
                    if (!result.get("errorCode").equals(0)) {
                        return result;
                    }

                    return makeResult(0, "type", key, "param", "reset_after_camera_wifi_restart");
                }
            }
            return makeResult(-5);

        }
        OtusCommand command = null;
        boolean needRestart = false;
        if (key.equals("mode")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                // Notification 34 is sent before the mode request. Stitching_mode and pip_style
                // send the same notification before their own requests.
                dispatchNotification(34, null);
                command = sendCommand(6, b, 5, timeout);
            }
        } else if (key.equals("video_fisheye_mode")) {
            // With PIP on, the current pip_style decides what is allowed. Under "2T2F" only
            // "normal" is accepted, and it is answered locally without reaching the camera.
            if (pipEnabled) {
                HashMap<String, Object> result = fetchValue("pip_style", timeout);
                if (!result.get("errorCode").equals(0)) {
                    return result;
                }
                if (result.get("param").equals("2T2F")) {
                    if (value != null && value.equals("normal")) {
                        return makeResult(0, "type", key);
                    }
                    return makeResult(-5);
                }
            }

            byte[] b = encodeSetting(key, value);
            if (b != null) {
                // Recording is stopped before the fisheye mode is changed and restarted
                // afterwards. If the stop fails, nothing is sent. The result of the send itself is
                // checked only after recording has been restarted.
                HashMap<String, Object> result = stopRecording(timeout);
                if (!result.get("errorCode").equals(0)) {
                    return result;
                }

                command = sendCommand(9, b, 7, timeout);
                HashMap<String, Object> result1 = startRecording(timeout);
                if (!result1.get("errorCode").equals(0)) {
                    return result1;
                }
            }
        } else if (key.equals("video_resolution")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(10, b, 8, timeout);
            }
        } else if (key.equals("video_quality")) {
            // This key has no request behind it. The command carries error -2 and no payload, so
            // the caller always gets -2.
            command = new OtusCommand(-2);
        } else if (key.equals("video_stamp")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(12, b, 10, timeout);
            }
        } else if (key.equals("video_cyclic")) {
            if (value != null) {
                // "0" and "off" both turn cyclic recording off. Any other value turns it on and is
                // then sent again as the loop duration, so "3" means on with duration "3".
                if (value.equals("0") || value.equals("off")) {
                    byte[] b = encodeSetting(key, "off");
                    if (b != null) {
                        command = sendCommand(13, b, 11, timeout);
                    }
                } else {
                    byte[] b = encodeSetting(key, "on");
                    if (b != null) {
                        command = sendCommand(13, b, 11, timeout);
                        // The duration goes out only if the "on" request succeeded. If the
                        // duration cannot be encoded, command becomes null and the call ends in
                        // -5, even though cyclic recording is already on.
                        if (command.errorCode == 0 && statusToErrorCode(command.payload[0]) == 0) {
                            b = encodeSetting("video_loop_record_duration", value);
                            if (b != null) {
                                command = sendCommand(14, b, 12, timeout);
                            } else {
                                command = null;
                            }
                        }
                    }
                }
            }
        } else if (key.equals("video_audio")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(15, b, 13, timeout);
            }
        } else if (key.equals("video_wdr")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(16, b, 14, timeout);
            }
        } else if (key.equals("video_ev")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(17, b, 15, timeout);
            }
        } else if (key.equals("video_motion_det")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(18, b, 16, timeout);
            }
        } else if (key.equals("sensor_sensitivity")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(19, b, 17, timeout);
            }
        } else if (key.equals("auto_record")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(20, b, 18, timeout);
            }
        } else if (key.equals("video_delay_power_off")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(21, b, 19, timeout);
            }
        } else if (key.equals("video_timelapse")) {
            if (value != null) {
                // This follows the same pattern as video_cyclic. "0" or "off" disables timelapse,
                // and any other value enables it and then sets the interval.
                if (value.equals("0") || value.equals("off")) {
                    byte[] b = encodeSetting(key, "off");
                    if (b != null) {
                        command = sendCommand(22, b, 20, timeout);
                    }
                } else {
                    byte[] b = encodeSetting(key, "on");
                    if (b != null) {
                        command = sendCommand(22, b, 20, timeout);
                        if (command.errorCode == 0 && statusToErrorCode(command.payload[0]) == 0) {
                            b = encodeSetting("video_time_lapse_interval", value);
                            if (b != null) {
                                command = sendCommand(23, b, 21, timeout);
                            } else {
                                command = null;
                            }
                        }
                    }
                }
            }
        } else if (key.equals("photo_fisheye_mode")) {
            if (pipEnabled) {
                HashMap<String, Object> result = fetchValue("pip_style", timeout);
                if (!result.get("errorCode").equals(0)) {
                    return result;
                }
                if (result.get("param").equals("2T2F")) {
                    if (value != null && value.equals("normal")) {
                        return makeResult(0, "type", key);
                    }
                    return makeResult(-5);
                }
            }
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                HashMap<String, Object> result = stopRecording(timeout);
                if (!result.get("errorCode").equals(0)) {
                    return result;
                }

                command = sendCommand(41, b, 23, timeout);
                HashMap<String, Object> result1 = startRecording(timeout);
                if (!result1.get("errorCode").equals(0)) {
                    return result1;
                }
            }
        } else if (key.equals("photo_resolution")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(42, b, 24, timeout);
            }
        } else if (key.equals("photo_burst")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(43, b, 25, timeout);
            }
        } else if (key.equals("photo_quality")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(44, b, 26, timeout);
            }
        } else if (key.equals("photo_wdr")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(45, b, 27, timeout);
            }
        } else if (key.equals("photo_ev")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(46, b, 28, timeout);
            }
        } else if (key.equals("photo_stamp")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(47, b, 29, timeout);
            }
        } else if (key.equals("photo_selftimer")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(48, b, 30, timeout);
            }
        } else if (key.equals("camera_clock")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(57, b, 31, timeout);
            }
        } else if (key.equals("auto_poweroff")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(58, b, 32, timeout);
            }
        } else if (key.equals("auto_screen_poweroff")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(59, b, 33, timeout);
            }
        } else if (key.equals("language")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(60, b, 34, timeout);
            }
        } else if (key.equals("button_sound")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(61, b, 35, timeout);
            }
        } else if (key.equals("sensor_rotate")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(62, b, 36, timeout);
            }
        } else if (key.equals("wifi_ssid")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(69, b, 37, timeout);
            }
        } else if (key.equals("wifi_password")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(70, b, 38, timeout);
            }
        } else if (key.equals("format")) {
            // A timeout of -1 is replaced with 30 seconds here, because formatting runs longer
            // than an ordinary setting.
            if (timeout == -1) {
                timeout = 30000;
            }
            command = sendCommand(75, null, 43, timeout);
        } else if (key.equals("update_firmware")) {
            command = sendCommand(76, null, 44, timeout);
        } else if (key.equals("camera_reset")) {
            command = sendCommand(77, null, 45, timeout);
        } else if (key.equals("light_frequency")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(79, b, 47, timeout);
            }
        } else if (key.equals("wifi_station")) {
            // "ssid|password"; the appended "| " keeps an empty password as its own field
            if (value != null) {
                // Appending "| " ensures an empty password still gets its own field. For example,
                // "net|" becomes "net|| ", which splits into three parts with params[1] equal to
                // "". The three-part check also turns away any value that contains a second "|".
                value += "| ";
                String[] params = value.split("\\|");
                if (params.length == 3) {
                    HashMap<String, Object> result;

                    result = sendParamValue("wifi_station_ssid", params[0], timeout);
                    if (!result.get("errorCode").equals(0)) {
                        return result;
                    }
                    result = sendParamValue("wifi_station_password", params[1], timeout);
                    if (!result.get("errorCode").equals(0)) {
                        return result;
                    }

                    return makeResult(0, "type", key, "param", "reset_after_camera_wifi_restart");
                }
            }
            return makeResult(-5);

        } else if (key.equals("wifi_station_ssid")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                // With extendedFormat set, the same key goes out under a different pair of request
                // numbers.
                command = sendCommand(extendedFormat ? 89 : 81,
                        b, extendedFormat ? 54 : 48, timeout);
            }
        } else if (key.equals("wifi_station_password")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(extendedFormat ? 90 : 82,
                        b, extendedFormat ? 55 : 49, timeout);
            }
        } else if (key.equals("rtmp_stream_id")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(84, b, 50, timeout);
            }
        } else if (key.equals("rtmp_enable")) {
            // With audio support, the current wifi_mode decides whether a restart is needed.
            // Turning on from "ap" restarts, and so does turning off from "station".
            if (hasAudio) {
                HashMap<String, Object> result = fetchValue("wifi_mode", timeout);
                if (!result.get("errorCode").equals(0)) {
                    return result;
                }
                Object mode = result.get("param");
                if (value != null && value.equals("on")) {
                    needRestart = mode.equals("ap");

                    // The Bonjour name is refreshed with the current wifi_mode before streaming is
                    // enabled. Its result is not checked.
                    HashMap<String, Object> mapToUpdate = new HashMap<>();
                    mapToUpdate.put("wifi_mode", result.get("param"));
                    updateBonjourName(mapToUpdate, timeout);

                    command = sendCommand(85, null, 51, timeout);
                } else if (value != null && value.equals("off")) {
                    byte[] b = encodeSetting(key, value);
                    if (b != null) {
                        needRestart = mode.equals("station");
                        command = sendCommand(93, b, 57, timeout);
                    }
                } else {
                    return makeResult(-5);
                }
            } else {
                // Without audio support, only null, "" or "on" are accepted. Those start streaming
                // and always lead to a restart. "off" gives -2 and any other value gives -5.
                if (value != null && !value.equals("") && !value.equals("on")) {
                    if (value.equals("off")) {
                        return makeResult(-2);
                    }
                    return makeResult(-5);
                }
                command = sendCommand(85, null, 51, timeout);
                needRestart = true;
            }
        } else if (key.equals("pip_style")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                dispatchNotification(34, null);
                command = sendCommand(88, b, 2, timeout);
            }
        } else if (key.equals("rtmp_stream_id_youtube") ||
                key.equals("rtmp_stream_id_facebook") || key.equals("rtmp_stream_id_easylive")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                // With altRtmpProtocol set, all three stream-ID keys share a different request
                // pair.
                command = sendCommand(altRtmpProtocol ? 115 : 91,
                        b, altRtmpProtocol ? 70 : 56, timeout);
            }
        } else if (key.equals("wifi_mode")) {
            HashMap<String, Object> result = fetchValue("wifi_mode", timeout);
            if (!result.get("errorCode").equals(0)) {
                return result;
            }

            byte[] b = encodeSetting(key, value);
            if (b != null) {
                Object mode = result.get("param");
                // A restart is needed only when moving between "ap" and "station". Setting the
                // mode the camera already has needs none. The value must not be null at this
                // point, since equals is called on it.
                needRestart = (value.equals("ap") && mode.equals("station")) ||
                        (value.equals("station") && mode.equals("ap"));

                // The Bonjour name is refreshed only when switching to station mode.
                if (value.equals("station")) {
                    HashMap<String, Object> mapToUpdate = new HashMap<>();
                    mapToUpdate.put("wifi_mode", mode);
                    updateBonjourName(mapToUpdate, timeout);
                }

                command = sendCommand(94, b, 58, timeout);
            }
        } else if (key.equals("bonjour_discovery_name")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(95, b, 59, timeout);
            }
        } else if (key.equals("p2p_enable")) {
            HashMap<String, Object> result = fetchValue("wifi_mode", timeout);
            if (!result.get("errorCode").equals(0)) {
                return result;
            }
            Object mode = result.get("param");
            // This mirrors the audio branch of rtmp_enable. Turning on from "ap" or off from
            // "station" leads to a restart.
            if (value != null && value.equals("on")) {
                needRestart = mode.equals("ap");

                HashMap<String, Object> mapToUpdate = new HashMap<>();
                mapToUpdate.put("wifi_mode", result.get("param"));
                updateBonjourName(mapToUpdate, timeout);

                command = sendCommand(102, null, 61, timeout);
            } else if (value != null && value.equals("off")) {
                byte[] b = encodeSetting(key, value);
                if (b != null) {
                    needRestart = mode.equals("station");
                    command = sendCommand(104, b, 62, timeout);
                }
            } else {
                return makeResult(-5);
            }
        } else if (key.equals("p2p_uid")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(101, b, 60, timeout);
            }
        } else if (key.equals("stitching_mode")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                dispatchNotification(34, null);
                command = sendCommand(106, b, 64, timeout);
            }
        } else if (key.equals("push_notification")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(110, b, 67, timeout);
            }
        } else if (key.equals("device_location")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(112, b, 68, timeout);
            }
        } else if (key.equals("p2p_password")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(114, b, 69, timeout);
            }
        } else if (key.equals("video_fps")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(119, b, 73, timeout);
            }
        } else if (key.equals("back_video_resolution")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(121, b, 74, timeout);
            }
        } else if (key.equals("back_mirror")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(123, b, 75, timeout);
            }
        } else if (key.equals("volume")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(125, b, 76, timeout);
            }
        }

        // A transport failure comes first. After that, the first payload byte carries the camera's
        // status for the request.
        if (command != null && command.errorCode != 0) {
            return makeResult(command.errorCode);
        }
        if (command != null && command.payload != null) {
            int errorCode = statusToErrorCode(command.payload[0]);
            if (errorCode != 0) {
                return makeResult(errorCode);
            } else {
                // These keys can drop the link, so they skip the plain success replies and take
                // the restart-or-complete path below.
                if (!pendingStop && !key.equals("wifi_reconnect") && !key.equals("rtmp_enable")
                        && !key.equals("wifi_mode") && !key.equals("p2p_enable")) {
                    if (key.equals("wifi") ||
                            key.equals("wifi_ssid") || key.equals("wifi_password") ||
                            key.equals("wifi_station") || key.equals("wifi_station_ssid") ||
                            key.equals("wifi_station_password")) {
                        // The Wi-Fi credential keys report that the new values take effect only
                        // after the camera's Wi-Fi restarts.
                        return makeResult(0, "type", key, "param", "reset_after_camera_wifi_restart");
                    } else if (key.equals("camera_reset")) {
                        return makeResult(0, "type", key, "param", "complete");
                    } else if (key.equals("auto_record")) {
                        return makeResult(0, "type", key, "param", "reset_after_camera_restart");
                    } else if (key.equals("pip_style")) {
                        // Here connected3 holds only for a null value or "1T1F".
                        connected3 = (value == null || value.equals("1T1F"));
                        if (pipEnabled) {
                            // report the refreshed fisheye settings after the pip style changed
                            ArrayList<HashMap<String, Object>> infoList = new ArrayList<>();
                            ArrayList<String> types = new ArrayList<>();
                            // Only the fisheye types present in settings are re-read. Each one
                            // needs both its value and its options read successfully, or the first
                            // failing result is returned.
                            if (settings.containsKey("video_fisheye_mode")) {
                                types.add("video_fisheye_mode");
                            }
                            if (settings.containsKey("photo_fisheye_mode")) {
                                types.add("photo_fisheye_mode");
                            }
                            for (String type : types) {
                                HashMap<String, Object> result = fetchValue(type, timeout);
                                if (!result.get("errorCode").equals(0)) {
                                    return result;
                                }
                                HashMap<String, Object> result1 = fetchOption(type, timeout);
                                if (!result1.get("errorCode").equals(0)) {
                                    return result1;
                                }
                                HashMap<String, Object> info = new HashMap<>();
                                info.put("type", type);
                                info.put("param", result.get("param"));
                                info.put("options", result1.get("param"));
                                info.put("permission", result1.get("permission"));

                                infoList.add(info);
                            }
                            // The combined list goes out in notification 67, and only when at
                            // least one type was read.
                            if (infoList.size() > 0) {
                                HashMap<String, Object> map1 = new HashMap<>();
                                map1.put("settinginfos", infoList);
                                dispatchNotification(67, map1);
                            }
                        }
                    }
                    return makeResult(0, "type", key);
                } else {
                    // When a restart is pending, the session restarts and the listener is told
                    // about the disconnect about 200 ms later on another thread. The listener is
                    // cleared before onDisconnected runs, so that call is made at most once.
                    if (pendingStop || needRestart) {
                        restart(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(200L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                OnRemoteCameraListener cancelCallback = listener;
                                if (cancelCallback != null) {
                                    listener = null;
                                    cancelCallback.onDisconnected();
                                }
                            }
                        }).start();
                        // "reset_immediate" tells the caller the connection is being dropped now.
                        return makeResult(0, "type", key, "param", "reset_immediate");
                    } else {
                        return makeResult(0, "type", key, "param", "complete");
                    }
                }
            }
        }

        // Reached when no command was built or the reply carried no payload.
        return makeResult(-5);
    }

    @Override
    public HashMap<String, Object> sendData(byte[] data, int timeout) {
        // the first four bytes are the header, the rest is the payload
        if (data != null && data.length >= 4) {
            byte[] payload = new byte[data.length - 4];
            System.arraycopy(data, 4, payload, 0, data.length - 4);
            OtusCommand command = sendRequest(data[2], data[3], payload, data[0], data[1], timeout);
            // On success, only the reply payload is returned. On failure, the whole command is
            // returned as a map.
            if (command.errorCode == 0) {
                return makeResult(0, "param", command.payload);
            } else {
                return command.toMap();
            }
        }
        return makeResult(-5);
    }
}
