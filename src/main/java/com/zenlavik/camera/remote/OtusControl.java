package com.zenlavik.camera.remote;

import app.util.TextHelper;
import com.zenlavik.camera.CameraSession;
import com.zenlavik.camera.Otus;
import com.zenlavik.command.CommandExecutor;
import com.zenlavik.command.TransferManager;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.zenlavik.util.FNWifiManager;
import com.zenlavik.util.SocketClient;
import com.zenlavik.util.TraceLogger;
import com.zenlavik.util.WaitLatch;
import java.util.ArrayList;
import java.util.HashMap;

public class OtusControl extends CameraSession implements TransferManager.TransferListener, SocketClient.CloseListener {
    public WaitLatch recordTimer;
    public WaitLatch pendingRequest;
    public byte[] dataBuffer;
    public int port;
    public boolean pendingStop;
    public String gatewayMac;
    public WaitLatch resultLatch;
    public String cachedValue;
    public WaitLatch activeWaiter;
    public byte[] recvBuffer;
    public byte[] modelBytes;
    public String host;
    public OnRemoteCameraListener listener;
    public boolean connected;
    public String[] firstOptions;
    public String[] secondOptions;
    public String[] thirdOptions;
    public String[] fourthOptions;
    public String[] fifthOptions;
    public String[] sixthOptions;
    public String[] seventhOptions;
    public boolean connected2;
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
    public boolean pipEnabled = false;
    public boolean keepAlive = false;
    public TraceLogger.TraceWriter callback;
    public FNWifiManager wifiManager;
    public SocketClient connection;
    public byte sessionId;
    public CommandExecutor transport;
    public TransferManager channel1;
    public TransferManager channel2;
    public HashMap<String, String> settings;

    // Maps a camera notification packet to a listener event; raw packets are forwarded as group, code and payload
    public static void handleNotification(OtusControl control, CommandResult response, boolean raw) {
        HashMap<String, Object> map = new HashMap<>();
        // In raw mode every packet goes to the listener unchanged as event 0, with group and code
        // prepended to the payload.
        if (raw) {
            byte[] payload = response.payload;
            byte[] bytes = new byte[payload.length + 2];
            System.arraycopy(payload, 0, bytes, 2, payload.length);
            bytes[0] = response.group;
            bytes[1] = response.code;
            map.put("param", bytes);
            OnRemoteCameraListener listener = control.listener;
            if (listener != null) {
                listener.onNotification(0, map);
            }
        } else {
            // The code is masked to 0-255 so bytes above 127 are not read as negative.
            int code = response.code & 0xff;
            // 19 is the default event, kept for case 2 with a positive first byte and case 7 while
            // recording; event 0 means the packet is forwarded raw below.
            int event = 19;
            switch (code) {
                case 1:
                    {
                        byte[] payload = response.payload;
                        // Most cases read payload[0] without a length check, so an empty payload
                        // throws here.
                        if (payload[0] == 0) {
                            event = 53;
                            break;
                        }
                        if (payload[0] == 1) {
                            event = 9;
                            break;
                        }
                        if (payload[0] == 2) {
                            event = 4;
                            break;
                        }
                        if (payload[0] == 3) {
                            event = 54;
                            break;
                        }
                        event = 0;
                        break;
                    }
                case 2:
                    {
                        byte[] payload = response.payload;
                        if (payload[0] == 0) {
                            event = 20;
                            break;
                        }
                        // A positive value keeps the default event 19; only negative bytes fall
                        // through to the raw form.
                        if (payload[0] > 0) {
                            break;
                        }
                        event = 0;
                        break;
                    }
                case 3:
                    {
                        byte[] payload = response.payload;
                        if (payload[0] == 0) {
                            event = 42;
                            break;
                        }
                        if (payload[0] == 16) {
                            event = 63;
                            break;
                        }
                        if (payload[0] > 0) {
                            event = 43;
                            break;
                        }
                        event = 0;
                        break;
                    }
                case 4:
                    {
                        event = 56;
                        map.put("count", String.valueOf(response.payload[0] & 0xff));
                        break;
                    }
                case 5:
                    {
                        event = 21;
                        int count = response.payload[0] & 0xff;
                        map.put("count", String.valueOf(count));
                        WaitLatch request = control.pendingRequest;
                        if (request != null) {
                            // A pending request completes only when the count byte is exactly 1;
                            // any other value fails it.
                            if (count == 1) {
                                request.complete();
                            } else {
                                request.fail();
                            }
                        }
                        break;
                    }
                case 6:
                    {
                        byte[] payload = response.payload;
                        if (payload[0] == 0) {
                            event = 57;
                            break;
                        }
                        if (payload[0] > 0) {
                            event = 58;
                            break;
                        }
                        event = 0;
                        break;
                    }
                case 7:
                    {
                        String status = control.decodeParam("status", response.payload, 0, false);
                        byte[] payload = response.payload;
                        // Elapsed time is read from the bytes after the status byte, so the
                        // payload length decides how many bytes form the integer.
                        String elapsed = String.valueOf(bytesToInt(payload, 1, payload.length - 1));
                        if (status.equals("idle")) {
                            event = 20;
                            break;
                        }
                        if (status.equals("record")) {
                            map.put("param", elapsed);
                            break;
                        }
                        event = 0;
                        break;
                    }
                case 8:
                    event = 60;
                    break;
                case 10:
                    // While a record timer is running this notification is swallowed and nothing
                    // is dispatched.
                    if (control.recordTimer != null) {
                        return;
                    }
                    event = 37;
                    break;
                case 11:
                    // Only a flag is set here; the packet is still forwarded raw as event 0.
                    control.pendingStop = true;
                    event = 0;
                    break;
                case 12:
                    {
                        event = 55;
                        map.put("param", control.decodeParam("battery_level", response.payload, 0, false));
                        break;
                    }
                default:
                    event = 0;
                    break;
            }
            // Unrecognised codes and unexpected payload values reach the listener raw, with the
            // same two-byte group and code header as in raw mode.
            if (event == 0) {
                byte[] payload = response.payload;
                byte[] bytes = new byte[payload.length + 2];
                System.arraycopy(payload, 0, bytes, 2, payload.length);
                bytes[0] = response.group;
                bytes[1] = response.code;
                map.put("param", bytes);
            }
            control.dispatchNotification(event, map);
        }
    }

    public final String decodeIntParam(String name, int value) {
        // The value is packed into 4 bytes before decoding, so it is treated as a 32-bit field.
        return decodeParam(name, intToBytes(value, 4), 0, false);
    }

    @Override
    public HashMap<String, Object> connect(String host, byte[] param, boolean showQr, int flags) {
        String ip = host;
        if (!OtusSession.isBusy()) {
            return makeResult(-7, new Object[0]);
        }
        if (host == null) {
            return makeResult(-2, new Object[0]);
        }
        this.keepAlive = true;
        int retries;
        int port;
        // A "host:port" string is split on ':' and only the first two parts are used, so an IPv6
        // literal would not parse here; a bare host uses port 9002.
        if (host.contains(":")) {
            String[] parts = host.split(":");
            ip = parts[0];
            port = Integer.parseInt(parts[1]);
            retries = 2;
        } else {
            port = 9002;
            retries = 2;
        }
        while (true) {
            WaitLatch latch = new WaitLatch();
            this.activeWaiter = latch;
            this.connection.setDataListener(new Otus.PacketReceiver(this));
            // The socket is reconnected only when it is not already on the wanted port; a failed
            // connect retries while keepAlive stays set, up to two more times, then reports -2.
            if (this.connection.getPort() != port && !this.connection.connect(ip, port, 2000)) {
                restart(false);
                if (this.keepAlive && retries != 0) {
                    retries--;
                    continue;
                }
                return makeResult(-2, new Object[0]);
            }
            // keepAlive can be cleared by another thread while connecting; the session is then
            // torn down instead of proceeding.
            if (!this.keepAlive) {
                restart(false);
                return makeResult(-2, new Object[0]);
            }
            this.connection.setCloseListener(this);
            this.connected2 = false;
            this.busy = false;
            this.host = ip;
            this.port = port;
            this.connected = showQr;
            clearState();
            // The handshake packet handler is expected to complete this latch; a two second wait
            // bounds the handshake, and a timeout uses up one retry before -4 is returned.
            latch.waitFor(2000L);
            this.activeWaiter = null;
            // The handshake counts as done only if the latch succeeded and the session id, receive
            // buffer and model bytes were all filled in; -1 marks a session id that was never
            // assigned.
            if (latch.isSuccess() && this.sessionId != -1 && this.recvBuffer != null && this.modelBytes != null) {
                CommandResult info = sendCommand(78, null, 46, flags);
                HashMap<String, Object> result;
                if (info.status == 0) {
                    byte[] payload = info.payload;
                    int code = statusToErrorCode(payload[0]);
                    if (code == 0) {
                        Object[] fields = new Object[8];
                        fields[0] = "api_ver";
                        // The info payload starts with a status byte, then a 32-byte firmware
                        // string at offset 1 and an 8-byte API version at offset 33, so it must
                        // hold at least 41 bytes.
                        fields[1] = decodeUtf8(payload, 33, 8);
                        fields[2] = "fw_ver";
                        fields[3] = decodeUtf8(payload, 1, 32);
                        fields[4] = "systemID";
                        byte[] systemId = info.systemId;
                        fields[5] = decodeUtf8(systemId, 0, systemId.length);
                        fields[6] = "endID";
                        byte[] endId = info.endId;
                        fields[7] = decodeUtf8(endId, 0, endId.length);
                        result = makeResult(0, fields);
                    } else {
                        result = makeResult(code, new Object[0]);
                    }
                } else {
                    result = info.toMap();
                }
                // Each setup step below breaks out of this block with its failing result, so the
                // first error is the one returned and later steps are skipped.
                setup: {
                    if (result.get("errorCode").equals(0)) {
                        result.put("platform", "otus");
                        result.put("sdk_ver", "v1.15.38.0000100000000");
                        // Values the camera did not report fall back to fixed defaults so callers
                        // always find these keys on success.
                        if (!result.containsKey("chip")) {
                            result.put("chip", "Otus");
                        }
                        if (!result.containsKey("api_ver")) {
                            result.put("api_ver", "1.0.0");
                        }
                        if (!result.containsKey("fw_ver")) {
                            result.put("fw_ver", "1.0.0");
                        }
                        if (!result.containsKey("model")) {
                            result.put("model", "Otus");
                        }
                        if (!result.containsKey("brand")) {
                            result.put("brand", "Otus");
                        }
                        if (!result.containsKey("root_path")) {
                            result.put("root_path", "/vrecord/");
                        }
                        CommandResult countInfo = sendCommand(1, null, 1, flags);
                        HashMap<String, Object> step;
                        if (countInfo.status == 0) {
                            byte[] payload2 = countInfo.payload;
                            int code2 = statusToErrorCode(payload2[0]);
                            if (code2 == 0) {
                                // The command count reply carries three counts after the status
                                // byte; the first one is also stored as firmwareVersion below.
                                step = makeResult(0, "set_get_command_count", String.valueOf((int) payload2[1]),
                                        "respond_command_count", String.valueOf((int) payload2[2]), "notice_command_count",
                                        String.valueOf((int) payload2[3]));
                            } else {
                                step = makeResult(code2, new Object[0]);
                            }
                        } else {
                            step = countInfo.toMap();
                        }
                        if (step.get("errorCode").equals(0)) {
                            this.firmwareVersion = Integer.parseInt((String) step.get("set_get_command_count"));
                            step = parseSettings(true, flags);
                            if (step.get("errorCode").equals(0)) {
                                String mode;
                                // Dual mode is only queried when busy2 is set; otherwise
                                // single-sensor mode "1s1s" is assumed.
                                if (this.busy2) {
                                    step = fetchValue("dual_mode", flags);
                                    if (!step.get("errorCode").equals(0)) {
                                        result = step;
                                        break setup;
                                    }
                                    mode = step.get("param").toString();
                                } else {
                                    mode = "1s1s";
                                }
                                this.dualMode = mode;
                                if (mode.equals("2s2s")) {
                                    step = sendParamValue("pip_style", "1T1F", flags);
                                    if (!step.get("errorCode").equals(0)) {
                                        result = step;
                                        break setup;
                                    }
                                    byte[] model = this.modelBytes;
                                    // pipEnabled is set only in "2s2s" mode after pip_style was
                                    // accepted, and only when the model string is exactly "0015".
                                    this.pipEnabled = "0015".equals(decodeUtf8(model, 0, model.length));
                                }
                                step = queryMode(flags);
                                if (step.get("errorCode").equals(0)) {
                                    // errorCode is removed so that every remaining key of the mode
                                    // reply is treated as a setting name and has its options
                                    // fetched.
                                    step.remove("errorCode");
                                    ArrayList<HashMap<String, Object>> entries = new ArrayList<>();
                                    for (String key : step.keySet()) {
                                        HashMap<String, Object> options = fetchOption(key, flags);
                                        if (!options.get("errorCode").equals(0)) {
                                            result = options;
                                            break setup;
                                        }
                                        HashMap<String, Object> entry = new HashMap<>();
                                        entry.put("type", key);
                                        entry.put("param", step.get(key));
                                        entry.put("options", options.get("param"));
                                        String permission = (String) options.get("permission");
                                        if (permission != null) {
                                            entry.put("permission", permission);
                                            // Permissions are kept in settings per key; a later
                                            // connect overwrites earlier entries but does not
                                            // clear keys no longer reported.
                                            this.settings.put(key, permission);
                                        }
                                        String limitLength = (String) options.get("limit_length");
                                        if (limitLength != null) {
                                            entry.put("limit_length", limitLength);
                                        }
                                        String limitCharacter = (String) options.get("limit_character");
                                        if (limitCharacter != null) {
                                            entry.put("limit_character", limitCharacter);
                                        }
                                        Boolean allowEmptyPassword = (Boolean) options.get("allow_empty_password");
                                        if (allowEmptyPassword != null) {
                                            entry.put("allow_empty_password", allowEmptyPassword);
                                        }
                                        entries.add(entry);
                                    }
                                    result.put("settinginfos", entries);
                                    CommandResult stateInfo = sendCommand(3, null, 2, flags);
                                    HashMap<String, Object> state;
                                    if (stateInfo.status == 0) {
                                        byte[] payload3 = stateInfo.payload;
                                        int code3 = statusToErrorCode(payload3[0]);
                                        if (code3 == 0) {
                                            // The state reply byte after status is 0 for off and
                                            // anything else for on.
                                            state = makeResult(0, new Object[]{"param", payload3[1] == 0 ? "off" : "on"});
                                        } else {
                                            state = makeResult(code3, new Object[0]);
                                        }
                                    } else {
                                        state = stateInfo.toMap();
                                    }
                                    if (!state.get("errorCode").equals(0)) {
                                        result = state;
                                    } else {
                                        // Bring the camera's on/off state in line with the requested one
                                        HashMap<String, Object> switchResult;
                                        // The connected field holds the showQr argument here, so a
                                        // true argument turns an off camera on and a false one
                                        // turns an on camera off.
                                        if (this.connected && state.get("param").equals("off")) {
                                            switchResult = startRecording(flags);
                                        } else if (!this.connected && state.get("param").equals("on")) {
                                            switchResult = stopRecording(flags);
                                        } else {
                                            switchResult = null;
                                        }
                                        if (switchResult != null && !switchResult.get("errorCode").equals(0)) {
                                            result = switchResult;
                                        } else {
                                            // A cached firmware version, when present, replaces
                                            // the one read from the info reply.
                                            String version = this.cachedValue;
                                            if (version != null) {
                                                result.put("fw_ver", version);
                                            }
                                        }
                                    }
                                } else {
                                    result = step;
                                }
                            } else {
                                result = step;
                            }
                        } else {
                            result = step;
                        }
                    }
                }
                // Any failure at any setup step tears the connection down so the next connect
                // starts from a fresh socket.
                if (result.get("errorCode").equals(0)) {
                    this.gatewayMac = this.wifiManager.getGatewayMac();
                    this.connected2 = true;
                } else {
                    restart(false);
                }
                return result;
            }
            boolean timedOut = latch.isTimedOut();
            restart(false);
            // A latch that finished without success carries its own error code, or -6 when it has
            // none; such failures are not retried.
            if (!timedOut) {
                // -6 is used when the latch failed without supplying a code.
                return makeResult(latch.getResult() != null ? ((Integer) latch.getResult()).intValue() : -6, new Object[0]);
            }
            if (retries == 0) {
                return makeResult(-4, new Object[0]);
            }
            retries--;
        }
    }

    // Live stream address; on a non-default control port the RTSP port is the one below it
    @Override
    public HashMap<String, Object> queryParamList(int flags) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> item = new HashMap<>();
        item.put("description", "main");
        StringBuilder builder = TextHelper.newBuilderWith("rtsp://");
        String host = this.host;
        item.put("param",
                builder.append(this.port != 9002 ? TextHelper.newBuilderWithTwo(host, ":").append(this.port - 1).toString() : host)
                .append("/live1.sdp").toString());
        // Non-default ports also force RTSP over TCP.
        if (this.port != 9002) {
            item.put("rtsp_transport", "tcp");
        }
        list.add(item);
        return makeResult(0, new Object[]{"param", list});
    }
}
