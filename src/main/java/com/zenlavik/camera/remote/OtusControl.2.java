package com.zenlavik.camera.remote;

import com.zenlavik.camera.CameraSession;
import com.zenlavik.command.TransferManager;
import com.zenlavik.util.FNWifiManager;
import com.zenlavik.util.SocketClient;
import com.zenlavik.util.TraceLogger;
import java.util.HashMap;

/**
 * Camera session for one camera over a socket and TransferManager; fetchValue maps each setting
 * key to one request/reply exchange or to a locally known value.
 */
public class OtusControl extends CameraSession implements TransferManager.TransferListener, SocketClient.CloseListener {
    /**
     * Public state is read directly by fetchValue, so capability flags such as hasWifi, hasGps,
     * hasWifiMode, pipEnabled and rtmpEnabled must be set before settings are queried.
     */
    public TraceLogger.TraceWriter callback;
    public TransferManager channel1;
    public SocketClient connection;
    public boolean connected3 = true;
    public boolean hasGps = false;
    public boolean hasLed = false;
    public boolean hasWifi = false;
    public boolean hasWifiMode = false;
    public String host;
    public String[] languages;
    public String[] photoResolutions;
    public int port;
    public boolean rtmpEnabled = false;
    /**
     * Keys mapped to "setonly" here are accepted as readable with an empty param when no branch
     * produced a value.
     */
    public HashMap<String, String> settings;
    public boolean pipEnabled = false;
    // Bit mask: 1 wifi playback, 2 wifi download, 4 p2p playback, 8 p2p download
    public int onlineFlags = 15;
    public String[] videoResolutions;
    public String[] volumes;
    public FNWifiManager wifiManager;

    // Reads one setting from the camera; the result holds "errorCode" and, on success, "type" and "param".
    @Override
    public HashMap<String, Object> fetchValue(String key, int trycount) 
    {
        OtusCommand response;
        String value;
        byte[] data;

        // A null key is rejected with -5, the same code used for an unsupported key.
        if (key == null) {
            return makeResult(-5);
        }
        if (key.equals("status")) {
            // For each command-backed key the first sendCommand argument selects the camera
            // request and the third is passed along with it; both numbers must stay paired with
            // the key.
            response = this.sendCommand(24, null, 6, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = this.parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("mode")){
            response = sendCommand(7, null, 5, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_fisheye_mode")){
            // With picture-in-picture enabled, a "2T2F" pip_style forces the fisheye mode to
            // "normal" without asking the camera; a failed pip_style lookup is returned as is.
            if(this.pipEnabled) {
                HashMap camera_photo_selftimer_result = fetchValue("pip_style", trycount);
                if (!camera_photo_selftimer_result.get("errorCode").equals(0)) {
                    return camera_photo_selftimer_result;
                }

                if(camera_photo_selftimer_result.get("param").equals("2T2F")){
                    return makeResult(0, new Object[]{"type", key, "param", "normal"});
                }
            }
            response = this.sendCommand(25, null, 7, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = this.parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_resolution")){
            response = this.sendCommand(26, null, 8, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = this.parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_quality")){
            // Video quality is not readable on this camera; -2 is returned without sending a
            // command.
            return makeResult(-2);
        } else if(key.equals("video_stamp")){
            response = sendCommand(28, null, 10, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_cyclic")){
            response = this.sendCommand(29, null, 11, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = this.parseValue(key, data, 1, false);
                // When cyclic recording is "on", a second request replaces the value with the loop
                // duration, so the param is either "off" or a duration, never "on".
                if(value.equals("on")){
                    response = this.sendCommand(30, null, 12, trycount);
                    if(response.errorCode == 0){
                        data = response.payload;
                        value = this.parseValue("video_loop_record_duration", data, 1, false);
                    } else {
                        data = null;
                        value = null;
                    }
                }
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_audio")){
            response = sendCommand(31, null, 13, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_wdr")){
            response = sendCommand(32, null, 14, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_ev")){
            response = sendCommand(33, null, 15, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_motion_det")){
            response = sendCommand(34, null, 16, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("sensor_sensitivity")){
            response = sendCommand(35, null, 17, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("auto_record")){
            response = sendCommand(36, null, 18, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_delay_power_off")){
            response = sendCommand(37, null, 19, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_timelapse")){
            response = sendCommand(38, null, 20, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = this.parseValue(key, data, 1, false);
                // Same pattern as video_cyclic: an "on" timelapse is reported as its interval,
                // parsed under the interval key rather than this key.
                if(value.equals("on")){
                    response = this.sendCommand(39, null, 21, trycount);
                    if(response.errorCode == 0){
                        data = response.payload;
                        value = this.parseValue("video_time_lapse_interval", data, 1, false);
                    } else {
                        data = null;
                        value = null;
                    }
                }
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_fisheye_mode")){
            // Mirrors video_fisheye_mode: "2T2F" pip_style overrides the camera's photo fisheye
            // mode with "normal".
            if(this.pipEnabled) {
                HashMap camera_photo_selftimer_result = fetchValue("pip_style", trycount);
                if (!camera_photo_selftimer_result.get("errorCode").equals(0)) {
                    return camera_photo_selftimer_result;
                }

                if(camera_photo_selftimer_result.get("param").equals("2T2F")){
                    return makeResult(0, new Object[]{"type", key, "param", "normal"});
                }
            }
            response = this.sendCommand(49, null, 23, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = this.parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_resolution")){
            response = this.sendCommand(50, null, 24, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = this.parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_burst")){
            response = sendCommand(51, null, 25, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_quality")){
            response = sendCommand(52, null, 26, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_wdr")){
            response = sendCommand(53, null, 27, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_ev")){
            response = sendCommand(54, null, 28, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_stamp")){
            response = sendCommand(55, null, 29, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_selftimer")){
            response = sendCommand(56, null, 30, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("camera_clock")){
            response = sendCommand(63, null, 31, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("auto_poweroff")){
            response = sendCommand(64, null, 32, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("auto_screen_poweroff")){
            response = sendCommand(65, null, 33, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("language")){
            response = sendCommand(66, null, 34, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("button_sound")){
            response = sendCommand(67, null, 35, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("sensor_rotate")){
            response = sendCommand(68, null, 36, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("wifi_ssid")){
            // The wifi keys come from the parsed settings rather than a dedicated command; a
            // missing entry reports -2.
            Object param = parseSettings(true, trycount).get("wifi_ssid");
            if(param != null){
                return makeResult(0, new Object[]{"type", key, "param", param});
            }
            return makeResult(-2);
        } else if(key.equals("wifi_password")){
            Object param = parseSettings(true, trycount).get("wifi_password");
            if(param != null){
                return makeResult(0, new Object[]{"type", key, "param", param});
            }
            return makeResult(-2);
        } else if(key.equals("wifi")){
            Object param = parseSettings(true, trycount).get("wifi");
            if(param != null){
                return makeResult(0, new Object[]{"type", key, "param", param});
            }
            return makeResult(-2);
        } else if(key.equals("battery_level")){
            response = sendCommand(73, null, 41, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = parseValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("card_status") || key.equals("camera_total") || key.equals("camera_free")){
            response = sendCommand(74, null, 42, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                // The three storage keys share one request; sendEncrypted picks the field for the
                // given key from the same payload.
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("format")){
            // Action-style keys have no readable value; they succeed with an empty param so
            // callers can treat them like settings.
            return makeResult(0, new Object[]{"type", key, "param", ""});
        } else if(key.equals("update_firmware")){
            return makeResult(0, new Object[]{"type", key, "param", ""});
        } else if(key.equals("camera_reset")){
            return makeResult(0, new Object[]{"type", key, "param", ""});
        } else if(key.equals("light_frequency")){
            response = sendCommand(80, null, 47, trycount);
            if (response.errorCode == 0) {
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("wifi_station")){
            // Without wifi support the combined value is an empty string and no request is sent.
            if (hasWifi) {
                HashMap camera_photo_selftimer_result = fetchValue("wifi_station_ssid", trycount);
                if (!camera_photo_selftimer_result.get("errorCode").equals(0)) {
                    return camera_photo_selftimer_result;
                }
                HashMap camera_photo_stamp_result = fetchValue("wifi_station_password", trycount);
                if (!camera_photo_stamp_result.get("errorCode").equals(0)) {
                    return camera_photo_stamp_result;
                }

                // Combined as "ssid|password"; either sub-request failing returns that failure
                // unchanged.
                return makeResult(0, new Object[]{"type", key, "param", camera_photo_selftimer_result.get("param") + "|" + camera_photo_stamp_result.get("param")});
            }
            return makeResult(0, new Object[]{"type", key, "param", ""});
        } else if(key.equals("wifi_station_ssid")){
            if (hasWifi) {
                response = sendCommand(98, null, 54, trycount);
                if (response.errorCode == 0) {
                    data = response.payload;
                    value = sendEncrypted(key, data, 1);
                } else {
                    data = null;
                    value = null;
                }
            } else {
                return makeResult(0, new Object[]{"type", key, "param", ""});
            }
        } else if(key.equals("wifi_station_password")){
            if (hasWifi) {
                response = sendCommand(99, null, 55, trycount);
                if (response.errorCode == 0) {
                    data = response.payload;
                    value = sendEncrypted(key, data, 1);
                } else {
                    data = null;
                    value = null;
                }
            } else {
                return makeResult(0, new Object[]{"type", key, "param", ""});
            }
        }  else if(key.equals("rtmp_stream_id")){
            response = sendCommand(83, null, 50, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("rtmp_enable")){
            if(this.rtmpEnabled){
                // rtmp_status is expected as "state|connection"; the stream counts as on only when
                // the first part is not "off" and the second is not "disconnect".
                HashMap result = fetchValue("rtmp_status", trycount);
                if (!result.get("errorCode").equals(0)) {
                    return result;
                }
                String rtmpInfo = (String) result.get("param");

                // split needs at least two parts here, otherwise strs[1] throws; a param without
                // "|" is not guarded against.
                String[] strs = rtmpInfo.split("\\|");
                if(strs[0].equals("off") || strs[1].equals("disconnect")){
                    rtmpInfo = "off";
                } else {
                    rtmpInfo = "on";
                }

                return makeResult(0, new Object[]{"type", key, "param", rtmpInfo});
            }
            return makeResult(0, new Object[]{"type", key, "param", ""});
        } else if(key.equals("dual_mode")){
            response = sendCommand(87, null, 53, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("pip_style")){
            // pip_style is answered locally from getParam; the index is 0 while connected3 is true
            // and 1 otherwise.
            return makeResult(0, new Object[]{"type", key, "param", getParam(key, connected3 ? 0 : 1)});
        } else if(key.equals("rtmp_stream_id_youtube")){
            // Per-service stream ids are not read from the camera and always come back empty.
            return makeResult(0, new Object[]{"type", key, "param", ""});
        } else if(key.equals("rtmp_stream_id_facebook")){
            return makeResult(0, new Object[]{"type", key, "param", ""});
        } else if(key.equals("rtmp_stream_id_easylive")){
            return makeResult(0, new Object[]{"type", key, "param", ""});
        } else if(key.equals("rtmp_status")){
            response = sendCommand(92, null, 57, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("wifi_mode")){
            // Cameras that cannot report their wifi mode are classified from the phone side: if
            // the gateway IP equals the camera host, the phone is on the camera's own access
            // point.
            if(hasWifiMode) {
                response = sendCommand(97, null, 58, trycount);
                if(response.errorCode == 0){
                    data = response.payload;
                    value = sendEncrypted(key, data, 1);
                } else {
                    data = null;
                    value = null;
                }
            } else {
                // wifiManager must be set before this key is read without hasWifiMode, or this
                // call fails.
                String gatewayIP = wifiManager.getGatewayIp();
                // No gateway IP means the phone's network state is unknown, reported as -3.
                if(gatewayIP == null){
                    return makeResult(-3);
                }

                if(gatewayIP.equals(host)){
                    return makeResult(0, new Object[]{"type", key, "param", "ap"});
                }

                return makeResult(0, new Object[]{"type", key, "param", "station"});
            }
        } else if(key.equals("bonjour_discovery_name")){
            response = sendCommand(96, null, 59, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("p2p_enable")){
            // Unlike rtmp_enable this is not gated by a flag, so p2p_status is always queried.
            HashMap result = fetchValue("p2p_status", trycount);
            if (!result.get("errorCode").equals(0)) {
                return result;
            }

            String p2pInfo = (String) result.get("param");
            // Same "state|connection" rule as rtmp_enable; a status missing the "|" separator
            // throws on strs[1].
            String[] strs = p2pInfo.split("\\|");
            if(strs[0].equals("off") || strs[1].equals("disconnect")){
                p2pInfo = "off";
            } else {
                p2pInfo = "on";
            }

            return makeResult(0, new Object[]{"type", key, "param", p2pInfo});
        } else if(key.equals("p2p_uid")){
            response = sendCommand(100, null, 60, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("p2p_status")){
            response = sendCommand(103, null, 62, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("stitching_mode")){
            response = sendCommand(107, null, 64, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("rtsp_transport")){
            // Derived from the configured port, not asked from the camera: port 9002 means "udp",
            // any other port "tcp".
            return makeResult(0, new Object[]{"type", key, "param", port != 9002 ? "tcp" : "udp"});
        } else if(key.equals("p2p_domain_otus")){
            // Without GPS support a fixed balancer domain is returned instead of querying the
            // camera.
            if(hasGps){
                response = sendCommand(109, null, 66, trycount);
                if(response.errorCode == 0){
                    data = response.payload;
                    value = sendEncrypted(key, data, 1);
                } else {
                    data = null;
                    value = null;
                }
            } else {
                return makeResult(0, new Object[]{"type", key, "param", "p2p-balancer.example"});
            }
        } else if(key.equals("p2p_domain_otus_china")){
            response = sendCommand(116, null, 71, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("push_notification")){
            response = sendCommand(111, null, 67, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("device_location")){
            response = sendCommand(113, null, 68, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("wifi_online_playback_enable")){
            // Each online_*_enable key tests one bit of onlineFlags; with the default 15 all four
            // read "on", and e.g. flags 5 give wifi playback and p2p playback "on" and both
            // downloads "off".
            if ((onlineFlags & 1) == 0) {
                return makeResult(0, new Object[]{"type", key, "param", "off"});
            }

            return makeResult(0, new Object[]{"type", key, "param", "on"});
        } else if(key.equals("wifi_download_file_enable")){
            if ((onlineFlags & 2) == 0) {
                return makeResult(0, new Object[]{"type", key, "param", "off"});
            }

            return makeResult(0, new Object[]{"type", key, "param", "on"});
        }  else if(key.equals("p2p_online_playback_enable")){
            if ((onlineFlags & 4) == 0) {
                return makeResult(0, new Object[]{"type", key, "param", "off"});
            }

            return makeResult(0, new Object[]{"type", key, "param", "on"});
        } else if(key.equals("p2p_download_file_enable")){
            if ((onlineFlags & 8) == 0) {
                return makeResult(0, new Object[]{"type", key, "param", "off"});
            }

            return makeResult(0, new Object[]{"type", key, "param", "on"});
        } else if(key.equals("video_fps")){
            response = sendCommand(120, null, 73, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("back_video_resolution")){
            response = sendCommand(122, null, 74, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("back_mirror")){
            response = sendCommand(124, null, 75, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("volume")){
            response = sendCommand(126, null, 76, trycount);
            if(response.errorCode == 0) {
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else {
            // Unknown keys send nothing; with response null they fall through to the settings
            // lookup below.
            response = null;
            data = null;
            value = null;
        }

        // A transport or command failure wins over everything else, so the caller sees the
        // errorCode from sendCommand rather than a parsed value.
        if(response != null && response.errorCode != 0){
            return makeResult(response.errorCode);
        }

        // A reply with a zero transport errorCode can still carry a failing camera status in its
        // first payload byte, so that byte decides the final result.
        if(data != null && value != null){
            int errorCode = statusToErrorCode(data[0]);
            if(errorCode == 0){
                return makeResult(0, new Object[]{"type", key, "param", value});
            }
            return makeResult(errorCode);
        }

        // Reached when the key matched no branch, or a branch left data or value null without a
        // command error; a key marked "setonly" in settings reads back as success with an empty
        // param instead of -5.
        String value2 = this.settings.get(key);
        if(value2 != null && value2.equals("setonly")){
            return makeResult(0, new Object[]{"type", key, "param", ""});

        }
        return makeResult(-5);
    }
}
