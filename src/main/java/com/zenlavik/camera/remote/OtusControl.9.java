package com.zenlavik.camera.remote;

import com.zenlavik.camera.CameraSession;
import com.zenlavik.command.TransferManager;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.zenlavik.util.FNLog;
import com.zenlavik.util.SocketClient;
import com.zenlavik.util.TraceLogger;
import com.zenlavik.util.WaitLatch;
import java.util.Arrays;
import java.util.HashMap;

public class OtusControl extends CameraSession implements
        TransferManager.TransferListener, SocketClient.CloseListener {

    // 用於阻塞 dispatchNotification()
    public WaitLatch waitLatch;
    public String cachedValue;

    public OnRemoteCameraListener listener;

    public String[] videoResolutions;
    public String[] photoResolutions;
    public String[] languages;
    public String[] cyclicOptions;
    public String[] backVideoResolutions;
    public String[] volumes;
    public String[] videoFpsOptions;

    public boolean connected2;
    public boolean busy = false; // 預設為閒置
    public boolean limitsReceived = false;

    /**
     * The value 911 remains until tag 33 or 34 supplies a real limit; limitsReceived shows whether
     * that happened.
     */
    public int firstLimit = 911;
    public int secondLimit = 911;
    public int firmwareVersion = 0;
    public int frameLimit = 7;
    public int minVersion = 1;
    /**
     * The default is 3, meaning bits 0 and 1 are set, until tag 39 overwrites it.
     */
    public int featureFlags = (1 << 1) | (1);
    /**
     * The default is 15, meaning bits 0 to 3 are set, until tag 42 overwrites it.
     */
    public int onlineFlags = (1 << 3) | (1 << 2) | (1 << 1) | (1);

    public boolean pipEnabled = false;

    public TraceLogger.Callback traceCallback;
    public SocketClient connection;
    public HashMap<String, String> settings;

    public final HashMap<String, Object> getSettings(boolean includeSupport, int timeout) {
        // This is compared against the boxed errorCode in result maps with equals, so the zero
        // must stay an Integer.
        Integer success = 0;
        HashMap<String, Object> map = makeResult(0);
        HashMap<String, Object> pipResult = null;
        // A transport-level failure is returned as the command's own map before the payload is
        // touched.
        OtusCommand response = sendCommand(4, null, 3, timeout);

        if (response.errorCode != 0)
            return response.toMap();

        byte[] payload = response.payload;
        // payload[0] is the status byte. A non-zero mapped status returns only the error code,
        // with no settings parsed.
        int errorCode = statusToErrorCode(payload[0]);
        if (errorCode != 0)
            return makeResult(errorCode);

        // payload[0] 為狀態，其後依序為 [tag][len][data]
        int index = 1;
        int tagCount = 0;
        // Each record needs at least a tag byte and a length byte, so the loop stops once fewer
        // than two bytes remain; a trailing lone byte is ignored.
        while (index + 1 < payload.length) {
            byte tag = payload[index];
            // The length is read as unsigned, so one record holds 0 to 255 data bytes; a length
            // byte of 0xC8 means 200, not -56.
            int length = payload[index + 1] & 0xff;
            // A record whose declared length runs past the end of the payload ends parsing;
            // records read before it stay in the result, so a truncated reply yields a partial
            // map, not an error.
            if (length > payload.length - index - 2)
                break;
            byte[] data = new byte[length];
            System.arraycopy(payload, index + 2, data, 0, length);
            // The index skips the two header bytes plus the data, e.g. a record at index 1 with
            // length 3 moves the next read to index 6.
            index += length + 2;

            String value;
            switch (tag) {
                case 0:
                    // With picture-in-picture on, the pip_style reply is fetched at most once per
                    // call and shared by tags 0 and 13. A failed fetch aborts the whole call and
                    // returns that failure map.
                    if (!includeSupport && pipEnabled) {
                        if (pipResult == null) {
                            pipResult = fetchValue("pip_style", timeout);
                            if (!pipResult.get("errorCode").equals(success))
                                return pipResult;
                        }
                        // For the "2T2F" style the fisheye mode is reported as "normal" whatever
                        // the camera sent. This happens only for plain reads, because
                        // includeSupport skips this branch.
                        if (pipResult.get("param").equals("2T2F")) {
                            map.put("video_fisheye_mode", "normal");
                            break;
                        }
                    }
                    value = decodeValue("video_fisheye_mode", data, 0, true);
                    if (value != null)
                        map.put("video_fisheye_mode", value);
                    break;

                case 1:
                    if (includeSupport) {
                        value = decodeValue("video_support_resolution", data, 0, true);
                        if (value != null) {
                            // The supported-option fields are replaced only when includeSupport is
                            // true and a value decodes; otherwise they keep their earlier
                            // contents.
                            this.videoResolutions = value.split(";");
                            map.put("video_support_resolution", value);
                        }
                    }
                    break;

                case 2:
                    value = decodeValue("video_resolution", data, 0, true);
                    if (value != null)
                        map.put("video_resolution", value);
                    break;

                case 3:
                    value = decodeValue("video_wdr", data, 0, true);
                    if (value != null)
                        map.put("video_wdr", value);
                    break;

                case 4:
                    value = decodeValue("video_ev", data, 0, true);
                    if (value != null)
                        map.put("video_ev", value);
                    break;

                case 5:
                    value = decodeValue("auto_record", data, 0, true);
                    if (value != null)
                        map.put("auto_record", value);
                    break;

                case 6:
                    value = decodeValue("video_motion_det", data, 0, true);
                    if (value != null)
                        map.put("video_motion_det", value);
                    break;

                case 7:
                    value = decodeValue("video_cyclic", data, 0, true);
                    if (value != null)
                        map.put("video_cyclic", value);
                    break;

                case 8:
                    value = decodeValue("video_loop_record_duration", data, 0, true);
                    if (value != null) {
                        if (includeSupport) {
                            map.put("video_loop_record_duration", value);
                        } else {
                            // 循環錄影開啟時，以時長取代 video_cyclic 的值
                            Object cyclic = map.get("video_cyclic");
                            if (cyclic == null)
                                return makeResult(-6);
                            // When cyclic recording is "off" the duration is dropped, so callers
                            // see only "off"; otherwise they see the duration in place of the
                            // on/off state.
                            if (!cyclic.equals("off"))
                                map.put("video_cyclic", value);
                        }
                    }
                    break;

                case 9:
                    value = decodeValue("video_audio", data, 0, true);
                    if (value != null)
                        map.put("video_audio", value);
                    break;

                case 10:
                    value = decodeValue("video_stamp", data, 0, true);
                    if (value != null)
                        map.put("video_stamp", value);
                    break;

                case 11:
                    value = decodeValue("video_timelapse", data, 0, true);
                    if (value != null)
                        map.put("video_timelapse", value);
                    break;

                case 12:
                    value = decodeValue("video_time_lapse_interval", data, 0, true);
                    if (value != null) {
                        if (includeSupport) {
                            map.put("video_time_lapse_interval", value);
                        } else {
                            // 縮時錄影開啟時，以間隔取代 video_timelapse 的值
                            Object timelapse = map.get("video_timelapse");
                            if (timelapse == null)
                                return makeResult(-6);
                            if (!timelapse.equals("off"))
                                map.put("video_timelapse", value);
                        }
                    }
                    break;

                case 13:
                    // This follows the same pip_style rule as tag 0, using the same cached
                    // pipResult.
                    if (!includeSupport && pipEnabled) {
                        if (pipResult == null) {
                            pipResult = fetchValue("pip_style", timeout);
                            if (!pipResult.get("errorCode").equals(success))
                                return pipResult;
                        }
                        if (pipResult.get("param").equals("2T2F")) {
                            map.put("photo_fisheye_mode", "normal");
                            break;
                        }
                    }
                    value = decodeValue("photo_fisheye_mode", data, 0, true);
                    if (value != null)
                        map.put("photo_fisheye_mode", value);
                    break;

                case 14:
                    if (includeSupport && (value = decodeValue("photo_support_resolution", data, 0, true)) != null) {
                        photoResolutions = value.split(";");
                        map.put("photo_support_resolution", value);
                    }
                    break;

                case 15:
                    value = decodeValue("photo_resolution", data, 0, true);
                    if (value != null)
                        map.put("photo_resolution", value);
                    break;

                case 16:
                    value = decodeValue("photo_wdr", data, 0, true);
                    if (value != null)
                        map.put("photo_wdr", value);
                    break;

                case 17:
                    value = decodeValue("photo_ev", data, 0, true);
                    if (value != null)
                        map.put("photo_ev", value);
                    break;

                case 18:
                    value = decodeValue("photo_burst", data, 0, true);
                    if (value != null)
                        map.put("photo_burst", value);
                    break;

                case 19:
                    value = decodeValue("photo_quality", data, 0, true);
                    if (value != null)
                        map.put("photo_quality", value);
                    break;

                case 20:
                    value = decodeValue("photo_stamp", data, 0, true);
                    if (value != null)
                        map.put("photo_stamp", value);
                    break;

                case 21:
                    value = decodeValue("photo_selftimer", data, 0, true);
                    if (value != null)
                        map.put("photo_selftimer", value);
                    break;

                case 22: {
                    String ssid = decodeValue("wifi_ssid", data, 0, true);
                    if (ssid != null) {
                        map.put("wifi_ssid", ssid);
                        // Ssid and password can come in either order, so the combined
                        // "ssid|password" entry is built by whichever of the two tags arrives
                        // second; tag 23 covers the other order.
                        Object password = map.get("wifi_password");
                        if (password != null)
                            map.put("wifi", ssid + "|" + password.toString());
                    }
                    break;
                }

                case 23: {
                    String password = decodeValue("wifi_password", data, 0, true);
                    if (password != null) {
                        map.put("wifi_password", password);
                        Object ssid = map.get("wifi_ssid");
                        if (ssid != null)
                            map.put("wifi", ssid.toString() + "|" + password);
                    }
                    break;
                }

                case 24:
                    if (includeSupport && (value = decodeValue("system_support_language", data, 0, true)) != null) {
                        languages = value.split(";");
                        map.put("system_support_language", value);
                    }
                    break;

                case 25:
                    value = decodeValue("language", data, 0, true);
                    if (value != null)
                        map.put("language", value);
                    break;

                case 26:
                    value = decodeValue("button_sound", data, 0, true);
                    if (value != null)
                        map.put("button_sound", value);
                    break;

                case 27:
                    value = decodeValue("auto_poweroff", data, 0, true);
                    if (value != null)
                        map.put("auto_poweroff", value);
                    break;

                case 28:
                    value = decodeValue("auto_screen_poweroff", data, 0, true);
                    if (value != null)
                        map.put("auto_screen_poweroff", value);
                    break;

                case 29:
                    value = decodeValue("sensor_rotate", data, 0, true);
                    if (value != null)
                        map.put("sensor_rotate", value);
                    break;

                case 30:
                    // light_frequency is reported only when firmwareVersion is 81 or higher; on
                    // older firmware tag 30 is read and dropped.
                    if (firmwareVersion >= 81 && (value = decodeValue("light_frequency", data, 0, true)) != null)
                        map.put("light_frequency", value);
                    break;

                case 31:
                    if (includeSupport && (value = decodeValue("timestamp_format", data, 0, true)) != null)
                        map.put("timestamp_format", value);
                    break;

                case 32:
                    value = decodeValue("video_delay_power_off", data, 0, true);
                    if (value != null)
                        map.put("video_delay_power_off", value);
                    break;

                case 33:
                    // Receiving either limit tag marks the limits as received, even if the other
                    // limit keeps its default of 911.
                    this.limitsReceived = true;
                    // These numeric tags update fields on the session, not the result map, so they
                    // stay in effect after the call. They are written whether or not
                    // includeSupport is set.
                    firstLimit = bytesToInt(data, 0, length);
                    break;

                case 34:
                    this.limitsReceived = true;
                    secondLimit = bytesToInt(data, 0, length);
                    break;

                case 35:
                    frameLimit = bytesToInt(data, 0, length);
                    break;

                case 36:
                    if (includeSupport && (value = decodeValue("video_support_cyclic", data, 0, true)) != null) {
                        cyclicOptions = value.split(";");
                        map.put("video_support_cyclic", value);
                    }
                    break;

                case 37:
                    minVersion = bytesToInt(data, 0, length);
                    break;

                case 38:
                    value = decodeValue("stitching_mode", data, 0, true);
                    if (value != null)
                        map.put("stitching_mode", value);
                    break;

                case 39:
                    featureFlags = bytesToInt(data, 0, length);
                    break;

                case 42:
                    onlineFlags = bytesToInt(data, 0, length);
                    break;

                case 43:
                    value = decodeValue("sensor_sensitivity", data, 0, true);
                    if (value != null)
                        map.put("sensor_sensitivity", value);
                    break;

                case 44:
                    value = decodeValue("wifi_mode", data, 0, true);
                    if (value != null)
                        map.put("wifi_mode", value);
                    break;

                case 45: {
                    String ssid = decodeValue("wifi_station_ssid", data, 0, true);
                    if (ssid != null) {
                        map.put("wifi_station_ssid", ssid);
                        // Station ssid and password are combined the same way as tags 22 and 23,
                        // whichever order tags 45 and 47 arrive in.
                        Object password = map.get("wifi_station_password");
                        if (password != null)
                            map.put("wifi_station", ssid + "|" + password.toString());
                    }
                    break;
                }

                case 47: {
                    String password = decodeValue("wifi_station_password", data, 0, true);
                    if (password != null) {
                        map.put("wifi_station_password", password);
                        Object ssid = map.get("wifi_station_ssid");
                        if (ssid != null)
                            map.put("wifi_station", ssid.toString() + "|" + password);
                    }
                    break;
                }

                case 48:
                    cachedValue = decodeUtf8(data, 0, length);
                    break;

                case 49:
                    // Only the presence of tag 49 is reported; its data is ignored and rtmp_status
                    // is always empty.
                    map.put("rtmp_status", "");
                    break;

                case 50:
                    value = decodeValue("video_fps", data, 0, true);
                    if (value != null)
                        map.put("video_fps", value);
                    break;

                case 51:
                    // The option list for this setting is fixed here, not read from the camera,
                    // and is reset each time tag 51 appears.
                    this.backVideoResolutions = new String[]{"1080P", "720P"};
                    value = decodeValue("back_video_resolution", data, 0, true);
                    if (value != null)
                        map.put("back_video_resolution", value);
                    break;

                case 52:
                    value = decodeValue("back_mirror", data, 0, true);
                    if (value != null)
                        map.put("back_mirror", value);
                    break;

                case 53:
                    volumes = new String[]{"off", "20%", "40%", "60%", "80%", "100%"};
                    value = decodeValue("volume", data, 0, true);
                    if (value != null)
                        map.put("volume", value);
                    break;

                case 54:
                    if (includeSupport && (value = decodeValue("video_support_fps", data, 0, true)) != null) {
                        videoFpsOptions = value.split(";");
                        map.put("video_support_fps", value);
                    }
                    break;

                default:
                    break;
            }

            tagCount++;
            FNLog.debug("FNOtusControl", "tagID" + tagCount + ": " + (tag & 0xff) + ", tagData" + tagCount + ": "
                    + Arrays.toString(data));
        }
        return map;
    }

    public final void dispatchNotification(int flag, HashMap<String, Object> extra) {
        // Notifications are dropped silently while the session is not connected or has no
        // listener.
        if (connected2) {
            OnRemoteCameraListener current = listener;
            if (current != null) {
                if (flag != 34 && flag != 59) {
                    // A null extra becomes an empty map, so listeners never receive null.
                    current.onNotification(flag, extra == null ? new HashMap<>() : extra);
                } else {
                    // 這兩個通知需等待上層確認，最多等 15 秒
                    WaitLatch latch = waitLatch = new WaitLatch();
                    // This reads the listener field again instead of using the local copy checked
                    // above, so it can differ if the field changes between the two reads.
                    listener.onNotification(flag, extra == null ? new HashMap<>() : extra);
                    // The calling thread blocks for up to 15000 ms. After a timeout or a release,
                    // the field is cleared so later notifications do not reuse a spent latch.
                    latch.waitFor(15000L);
                    waitLatch = null;
                }
            }
        }
    }

    // 將 firmware 回傳的狀態碼轉為錯誤碼
    public final int statusToErrorCode(byte status) {
        // The status is treated as unsigned, so bytes 0x80 to 0xFF reach the default and map to
        // -1.
        switch (status & 0xff) {
            case 0:
                return 0;
            case 0x01:
                return -5;
            case 0x02:
                return -2;
            case 0x03:
                return -4;
            case 0x04:
                return -30;
            case 0x05:
            // Some different statuses share one error code: 0x05 and 0x06 both give -12, 0x07 and
            // 0x0B both give -14, and 0x0E and 0x10 both give -13.
            case 0x06:
                return -12;
            case 0x07:
                return -14;
            case 0x08:
                return -27;
            case 0x09:
                return -15;
            case 0x0a:
                return -9;
            case 0x0b:
                return -14;
            // Status 0x0C counts as success, just like 0.
            case 0x0c:
                return 0;
            case 0x0d:
                return -32;
            case 0x0e:
                return -13;
            case 0x0f:
                return -33;
            case 0x10:
                return -13;
            default:
                return -1;
        }
    }

}
