/*
 * Controls one networked camera over a binary socket protocol. Each setting key becomes a numbered
 * request frame sent through CommandExecutor on a SocketClient, and the reply's status byte and
 * payload are turned into result maps keyed by "errorCode", "type" and "param". connect runs the
 * handshake, then reads the version, command count and tag-length-value settings blocks; queryMode
 * derives the capability flags that later steer fetchValue, sendParamFlagged, fetchOption,
 * encodeSetting and decodeValue. Unsolicited frames enter through handleNotification and reach the
 * listener via dispatchNotification, which blocks on recordTimer for events 34 and 59. A socket
 * close starts a background reconnect that sendRequest waits on, and restart tears everything down
 * and sets busy until the next connect.
 */
package com.zenlavik.camera.remote;

import app.util.TextHelper;
import com.zenlavik.camera.CameraSession;
import com.zenlavik.camera.PacketReceiver;
import com.zenlavik.command.CommandExecutor;
import com.zenlavik.command.TransferManager;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.zenlavik.util.FNWifiManager;
import com.zenlavik.util.SocketClient;
import com.zenlavik.util.TraceLogger;
import com.zenlavik.util.WaitLatch;
import java.util.ArrayList;
import java.util.HashMap;
import android.content.Context;
import com.zenlavik.util.FNLog;
import java.nio.charset.Charset;
import java.util.Arrays;
import android.net.Uri;
import com.zenlavik.camera.RemoteCamera;
import com.zenlavik.command.CommandResult;
import com.zenlavik.command.TransferInfo;
import com.zenlavik.command.TransferTask;
import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.util.HttpRequest;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import static app.util.TextHelper.appendBuilderEntry;
import static app.util.TextHelper.appendBuilderValue;
import static app.util.TextHelper.newBuilderWith;
import java.text.ParseException;
import java.util.Calendar;

/**
 * Camera session for one camera over a socket and TransferManager; fetchValue maps each setting
 * key to one request/reply exchange or to a locally known value.
 * Camera session that maps string setting keys onto numbered requests sent over the socket
 * connection, and turns the replies into result maps keyed by "errorCode", "type" and "param".
 */
public class OtusControl extends CameraSession implements TransferManager.TransferListener, SocketClient.CloseListener {
    // 用於阻塞 dispatchNotification()
    public WaitLatch recordTimer;
    //region Variable Definition
    public WaitLatch pendingRequest;
    public byte[] keyBytes;
    /**
     * Control port of the live connection: 9002 unless connect was given "host:port". Any other
     * value makes RTSP use tcp and shifts the RTSP port to port-1 and the HTTP port to port-2.
     */
    public int port;
    /**
     * Set by notification code 11 and cleared at the start of each sendParamFlagged. If it is
     * still set after a successful write, that write tears the session down and tells the listener
     * it was disconnected.
     */
    public boolean pendingStop;
    /**
     * Gateway MAC recorded when connect fully succeeds. The reconnect thread in onClosed compares
     * the current gateway MAC against it and gives up when they differ.
     */
    public String gatewayMac;
    public WaitLatch resultLatch;
    /**
     * Text of settings tag 48, stored by parseSettings. When present at the end of connect, it
     * replaces the fw_ver taken from the version request. clearState sets it back to null.
     */
    public String cachedValue;
    /**
     * Latch of the handshake now in progress, published by connect and by the reconnect thread
     * before the socket is connected, and cleared again after the 2-second wait. The handshake
     * counts as done only if this latch succeeds and sessionId, recvBuffer and modelBytes are all
     * filled.
     */
    public WaitLatch activeWaiter;
    /**
     * Copied into every outgoing frame as its system ID field (frame bytes 2 to 5, see
     * OtusCommand). It is null until the handshake fills it, and sendRequest answers -3 while it
     * is null.
     */
    public byte[] recvBuffer;
    /**
     * Placed as the end ID at the tail of every outgoing frame. It is also compared as text
     * against fixed model strings to decide pipEnabled and whether queryMode probes the p2p keys.
     * It is null until the handshake fills it.
     */
    public byte[] modelBytes;
    /**
     * Address part of the connect argument, without the port. It is reused by the reconnect
     * thread, by the RTSP and HTTP URLs, and by the wifi_mode guess that compares it with the
     * gateway IP.
     */
    public String host;
    /**
     * Receives notifications, transfer progress and disconnects. Every disconnect path copies it,
     * sets the field to null, and only then calls onDisconnected, so that callback fires at most
     * once per listener.
     */
    public OnRemoteCameraListener listener;
    /**
     * Requested on/off state, passed as showQr to connect. Near the end of connect, command 2 is
     * sent with 1 or 0 when the camera's state from command 3 does not match it.
     */
    public boolean connected;
    public String[] firstOptions;
    public String[] secondOptions;
    public String[] thirdOptions;
    public String[] fourthOptions;
    public String[] fifthOptions;
    public String[] sixthOptions;
    public String[] seventhOptions;
    /**
     * True only after every step of connect has succeeded. dispatchNotification drops all events
     * while it is false, and connect sets it false at the start of each attempt.
     */
    public boolean connected2;
    /**
     * Set by restart and cleared only in connect, after the socket is up. While it is true,
     * sendRequest answers -26 both before sending and after the reply, so a teardown in
     * mid-request is also reported.
     */
    public boolean busy = false; // 預設為閒置
    /**
     * clearState resets it to "1s1s". connect replaces it with the camera's dual_mode reply only
     * when busy2 is true.
     */
    public String dualMode = "1s1s"; // "2s1s" makes fisheye mode 2 the full dewarp, else the half dewarp
    /**
     * Pip style held locally: true stands for "1T1F" and false for "2T2F". fetchValue("pip_style")
     * answers from it without any request, and a successful pip_style write updates it; clearState
     * sets it true.
     */
    public boolean connected3 = true;
    /**
     * When true, connect reads dual_mode from the camera; otherwise dual mode is taken as "1s1s".
     * clearState sets it false.
     */
    public boolean busy2 = false;
    /**
     * Bit mask of video fisheye mode values that fetchOption offers, bit i allowing value i. It
     * comes from settings tag 33; the default 911 is binary 1110001111, which offers values 0 to 3
     * and 7 to 9.
     */
    public int firstLimit = 911;
    /**
     * Same mask as firstLimit but for photo fisheye modes, from settings tag 34, with the same
     * default 911.
     */
    public int photoFisheyeMask = 911;
    /**
     * The set/get command count read by command 1 during connect. queryMode, parseSettings and
     * queryTime compare it against fixed thresholds to decide which keys exist. clearState leaves
     * it untouched; the next connect overwrites it.
     */
    public int firmwareVersion = 0;
    /**
     * Set by queryMode when firmwareVersion is at least 91. It switches the station credentials to
     * length-prefixed encoding and decoding, selects commands 89/90 instead of 81/82 for their
     * writes, and removes the SSID character limit in fetchOption.
     */
    public boolean extendedFormat = false;
    /**
     * Set by queryMode when firmwareVersion is at least 93, inside its stream block. It makes
     * fetchValue derive rtmp_enable from rtmp_status, and makes fetchOption offer "off;on;" as
     * settable.
     */
    public boolean rtmpEnabled = false;
    /**
     * Set by queryMode when firmwareVersion is at least 94, inside the stream block.
     * sendParamFlagged uses it to pick the rtmp_enable path that handles both "on" and "off" and
     * compares them against the Wi-Fi mode.
     */
    public boolean hasAudio = false;
    /**
     * Set by queryMode when firmwareVersion is at least 98. fetchValue reads the station SSID and
     * password from the camera only when it is true, and answers empty strings otherwise.
     */
    public boolean hasWifi = false;
    /**
     * Set by queryMode when firmwareVersion is at least 100. The station credentials are then
     * marked settable and read back in queryMode; otherwise they are "setonly" with empty values.
     */
    public boolean hasLed = false;
    /**
     * Set by queryMode when firmwareVersion is at least 110, inside the p2p block. Only when it is
     * true does fetchValue ask the camera for p2p_domain_otus; otherwise a fixed default is
     * returned.
     */
    public boolean hasGps = false;
    /**
     * Set by queryMode when firmwareVersion is at least 116. Stream-id writes then use command 115
     * with method 70 and a two-byte length field, instead of 91/56 with a one-byte length.
     */
    public boolean altRtmpProtocol = false;
    /**
     * Set by queryMode when firmwareVersion is at least 117, inside the p2p block. queryMode reads
     * p2p_domain_otus_china only when it is true.
     */
    public boolean hasP2pChina = false;
    /**
     * From settings tag 35. Bits 0, 1 and 2 each enable one of the three per-target stream-id keys
     * in queryMode, and bit 0 also gates rtmp_stream_id. The default 7 sets all three bits.
     */
    public int frameLimit = 7;
    /**
     * From settings tag 37. Bit 0 (set by the default 1) lets queryMode probe the p2p keys,
     * provided the model string also differs from "0006".
     */
    public int minVersion = 1;
    /**
     * From settings tag 39. In fetchOption, bit 0 offers mode value 0 and bit 1 offers mode value
     * 2; the default 3 offers both.
     */
    public int featureFlags = 3;
    // Bit mask: 1 wifi playback, 2 wifi download, 4 p2p playback, 8 p2p download
    public int onlineFlags = 15;
    /**
     * Set in connect only when dual mode is "2s2s", from the model string. While true, both
     * fisheye keys are checked against the pip style, and "2T2F" pins them to "normal".
     */
    public boolean pipEnabled = false;
    /**
     * Set by connect and cleared by restart(true), which consumeResult calls. While it is false,
     * connect stops retrying and returns -2 after the socket step.
     */
    public boolean keepAlive = false;
    /**
     * Receives the text form of every outgoing request frame, logged by sendRequest before
     * sending.
     */
    public TraceLogger.TraceWriter callback;
    /**
     * Supplies the gateway MAC and gateway IP. These are used for reconnect decisions, the
     * wifi_mode guess and the discovery name.
     */
    public FNWifiManager wifiManager;
    /**
     * Socket to the camera. connect attaches a new PacketReceiver to it on each attempt, and
     * restart detaches the listener and closes it.
     */
    public SocketClient connection;
    /**
     * Written as the socket ID byte of every frame. -1 means no handshake has happened yet, which
     * makes sendRequest return -3; clearState sets it back to -1.
     */
    public byte sessionId;
    /**
     * Runs request frames and HTTP listing fetches, and can cancel what is running. restart and
     * the reconnect thread cancel it, and isReady reports whether nothing is active.
     */
    public CommandExecutor transport;
    /**
     * Transfer queue for file downloads. startFileDownloadFlagged enqueues on it, and isSupported
     * and sendCommand(String, ...) look up or cancel its transfers.
     */
    public TransferManager channel1;
    /**
     * Second transfer queue. hasFeature queries it and setOption cancels its transfers; both
     * queues are cancelled in restart.
     */
    public TransferManager channel2;
    /**
     * Permission text for each setting key, gathered from fetchOption during connect. fetchValue
     * uses it to answer an empty value for "setonly" keys it cannot read; clearState empties it.
     */
    public HashMap<String, String> settings;
    /**
     * When false, fetchValue does not ask the camera for wifi_mode. It answers "ap" if the gateway
     * IP equals host, "station" otherwise, and -3 when there is no gateway IP.
     */
    public boolean hasWifiMode = false;
    /**
     * Language codes from settings tag 24, in list order. The index into this array is the byte
     * the camera uses for language, both when decoding and when encoding.
     */
    public String[] languages;
    /**
     * Photo resolution names from settings tag 14, such as "12M". A value's index in this array is
     * the byte sent and received for photo_resolution.
     */
    public String[] photoResolutions;
    /**
     * "WxH" entries from settings tag 1. fetchOption lists them verbatim as the video_resolution
     * options; empty entries are skipped.
     */
    public String[] videoResolutions;
    /**
     * Fixed list of six volume names, set whenever settings tag 53 appears. The index into it is
     * the byte for volume.
     */
    public String[] volumes;
    /**
     * Loop recording durations from settings tag 36, used as the video_cyclic options. When it is
     * null, fetchOption lists four fixed durations.
     */
    public String[] modes;
    /**
     * Fixed two-entry list set whenever settings tag 51 appears. The index into it is the byte for
     * back_video_resolution.
     */
    public String[] backVideoResolutions;
    /**
     * Frame rate entries from settings tag 54, such as "30 fps", used as the video_fps options.
     */
    public String[] captureModes;
	/**
	 * Latch of a running capture in queryBattery, signalled by notification code 5. While it is
	 * non-null, a second capture is refused with -13. Every exit path of queryBattery after the
	 * request clears it.
	 */
	public WaitLatch burstWait;
    public String[] optionNames;
    /**
     * Set when settings tags 33 or 34 arrive.
     */
    public boolean limitsReceived = false;


    // Maps a camera notification packet to a listener event; raw packets are forwarded as group, code and payload
    public static void handleNotification(OtusControl control, OtusCommand response, boolean raw) {
        HashMap<String, Object> map = new HashMap<>();
        // Raw mode skips interpretation. The listener gets event 0 with the frame's type and
        // command ID bytes in front of the payload; for example, type 1, command 7 and payload [0,
        // 5] give [1, 7, 0, 5].
        if (raw) {
            byte[] payload = response.payload;
            byte[] bytes = new byte[payload.length + 2];
            System.arraycopy(payload, 0, bytes, 2, payload.length);
            bytes[0] = response.type;
            bytes[1] = response.commandID;
            map.put("param", bytes);
            // Raw notifications go straight to the listener and bypass dispatchNotification. They
            // are therefore neither held back before connect completes nor blocked on recordTimer.
            OnRemoteCameraListener listener = control.listener;
            if (listener != null) {
                listener.onNotification(0, map);
            }
        } else {
            // The command ID, read unsigned, selects the event number. Event 19 stays when no
            // branch changes it, and 0 means the raw bytes are forwarded as in raw mode. Every
            // branch reads payload[0], so an empty payload is not expected.
            int code = response.commandID & 0xff;
            int event = 19;
            switch (code) {
                case 1:
                    {
                        byte[] payload = response.payload;
                        // Code 1: payload bytes 0, 1, 2 and 3 select events 53, 9, 4 and 54. Any
                        // other byte falls back to raw event 0.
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
                        // Code 2: the byte is signed here, so values 1 to 127 keep the default
                        // event 19, while bytes 128 to 255 (negative) fall through to raw event 0.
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
                        // 16 is tested before the general positive case, so it yields event 63
                        // rather than 43. Negative bytes again fall back to raw event 0.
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
                        // The count is read unsigned, so a byte of 0xFF reports "255".
                        map.put("count", String.valueOf(response.payload[0] & 0xff));
                        break;
                    }
                case 5:
                    {
                        event = 21;
                        // The burst latch is signalled from this notification thread while
                        // queryBattery waits on it in the calling thread.
                        int count = response.payload[0] & 0xff;
                        map.put("count", String.valueOf(count));
                        WaitLatch request = control.burstWait;
                        if (request != null) {
                            // A running burst completes only when the count byte is exactly 1;
                            // any other value fails it, and the capture waits for the next photo.
                            if (count == 1) {
                                request.signalSuccess();
                            } else {
                                request.signalFailure();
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
                        // Code 6: zero gives event 57, bytes 1 to 127 give 58, and bytes above 127
                        // (negative when signed) give raw event 0.
                        if (payload[0] > 0) {
                            event = 58;
                            break;
                        }
                        event = 0;
                        break;
                    }
                case 7:
                    {
                        // decodeValue("status") reads byte 0 as "idle" for 0 or "record" for 1.
                        // Any other byte returns raw text that matches neither, which leads to
                        // event 0.
                        String status = control.decodeValue("status", response.payload, 0, false);
                        byte[] payload = response.payload;
                        // The bytes after the status are one little-endian number. For example,
                        // [1, 10, 0] gives "record" with param "10" under the default event 19.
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
                    // While a blocking dispatch is waiting on recordTimer, code 10 is dropped
                    // completely, so event 37 is not delivered during that wait.
                    if (control.recordTimer != null) {
                        return;
                    }
                    event = 37;
                    break;
                case 11:
                    // Marks the write in progress so sendParamFlagged ends it with restart and a
                    // disconnect callback. The frame itself is forwarded raw as event 0.
                    control.pendingStop = true;
                    event = 0;
                    break;
                case 12:
                    {
                        event = 55;
                        // decodeValue for battery_level reads both payload[0] and payload[1], so
                        // this notification needs at least two payload bytes.
                        map.put("param", control.decodeValue("battery_level", response.payload, 0, false));
                        break;
                    }
                default:
                    event = 0;
                    break;
            }
            // Event 0 always carries the raw frame bytes, the same layout as raw mode, so the
            // listener can decode them itself.
            if (event == 0) {
                byte[] payload = response.payload;
                byte[] bytes = new byte[payload.length + 2];
                System.arraycopy(payload, 0, bytes, 2, payload.length);
                bytes[0] = response.type;
                bytes[1] = response.commandID;
                map.put("param", bytes);
            }
            // Interpreted events go through dispatchNotification. It drops them until connect has
            // succeeded, and for events 34 and 59 it may block this thread for up to 15 seconds.
            control.dispatchNotification(event, map);
        }
    }

    /**
     * Decodes an integer as the named setting by first encoding it as 4 little-endian bytes.
     * fetchValue uses it to turn connected3 into "1T1F" (0) or "2T2F" (1) without a request.
     */
    public final String getParam(String name, int value) {
        return decodeValue(name, intToBytes(value, 4), 0, false);
    }

    /**
     * Opens the socket, completes the handshake, then collects version, command count, settings,
     * status, per-key options and the on/off state into one result. Connect failures and handshake
     * timeouts are retried, for at most three attempts, while keepAlive holds.
     */
    @Override
    public HashMap<String, Object> connect(String host, byte[] param, boolean showQr, int flags) {
        String ip = host;
        // Returns -7 unless OtusSession.isBusy() reports true.
        if (!OtusSession.isBusy()) {
            return makeResult(-7, new Object[0]);
        }
        if (host == null) {
            return makeResult(-2, new Object[0]);
        }
        this.keepAlive = true;
        int retries;
        int port;
        // A "host:port" argument such as "host:8000" uses port 8000; without a colon the default
        // 9002 is used. Either way two retries are allowed. A non-numeric port throws
        // NumberFormatException.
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
            // Each attempt gets a fresh latch, published as activeWaiter before the receiver is
            // attached. Whatever signals activeWaiter during this attempt therefore reaches the
            // latch waited on below.
            WaitLatch latch = new WaitLatch();
            this.activeWaiter = latch;
            this.connection.setDataListener(new PacketReceiver(this));
            // clearState wipes sessionId, recvBuffer, modelBytes and every value learned from
            // earlier settings. The check after the wait therefore sees only values filled during
            // this attempt.
            clearState();
            // A socket already on the requested port is reused without reconnecting. Otherwise a
            // failed 2-second connect tears down and retries while keepAlive holds and retries
            // remain, and returns -2 when they do not.
            if (this.connection.getPort() != port && !this.connection.connect(ip, port, 2000)) {
                restart(false);
                if (this.keepAlive && retries != 0) {
                    retries--;
                    continue;
                }
                return makeResult(-2, new Object[0]);
            }
            // consumeResult may have cleared keepAlive in the meantime; the attempt is then
            // abandoned with -2 and the socket closed.
            if (!this.keepAlive) {
                restart(false);
                return makeResult(-2, new Object[0]);
            }
            this.connection.setCloseListener(this);
            // connected2 stays false until the whole sequence succeeds, so notifications are
            // dropped in between. busy is cleared so that sendRequest accepts the requests below.
            this.connected2 = false;
            this.busy = false;
            this.host = ip;
            this.port = port;
            this.connected = showQr;
            // Waits at most 2 seconds for the handshake before checking the latch and the three
            // handshake fields.
            latch.waitFor(2000L);
            this.activeWaiter = null;
            if (latch.isSuccess() && this.sessionId != -1 && this.recvBuffer != null && this.modelBytes != null) {
                // Command 78 with method 46. Payload byte 0 is the status, bytes 1 to 32 are the
                // firmware text and bytes 33 to 40 the API text, each trimmed of padding. systemID
                // and endID come from the reply frame itself.
                OtusCommand info = sendCommand(78, null, 46, flags);
                HashMap<String, Object> result;
                if (info.errorCode == 0) {
                    byte[] payload = info.payload;
                    int code = statusToErrorCode(payload[0]);
                    if (code == 0) {
                        Object[] fields = new Object[8];
                        fields[0] = "api_ver";
                        fields[1] = decodeUtf8(payload, 33, 8);
                        fields[2] = "fw_ver";
                        fields[3] = decodeUtf8(payload, 1, 32);
                        fields[4] = "systemID";
                        byte[] systemId = info.systemID;
                        fields[5] = decodeUtf8(systemId, 0, systemId.length);
                        fields[6] = "endID";
                        byte[] endId = info.endID;
                        fields[7] = decodeUtf8(endId, 0, endId.length);
                        result = makeResult(0, fields);
                    } else {
                        result = makeResult(code, new Object[0]);
                    }
                } else {
                    result = info.toMap();
                }
                // Labelled block: any failing step assigns its result to result and breaks out.
                // Success or teardown is then decided in one place below.
                setup: {
                    if (result.get("errorCode").equals(0)) {
                        // Keys the version reply did not supply take fixed defaults, so callers
                        // always find platform, sdk_ver, chip, api_ver, fw_ver, model, brand and
                        // root_path on success.
                        result.put("platform", "otus");
                        result.put("sdk_ver", "v1.15.38.0000100000000");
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
                        // Command 1 with method 1. Bytes 1 to 3 after the status are three command
                        // counts, read as signed bytes; the first one becomes firmwareVersion,
                        // which every later threshold compares against.
                        OtusCommand countInfo = sendCommand(1, null, 1, flags);
                        HashMap<String, Object> step;
                        if (countInfo.errorCode == 0) {
                            byte[] payload2 = countInfo.payload;
                            int code2 = statusToErrorCode(payload2[0]);
                            if (code2 == 0) {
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
                            // parseSettings(true) must run before queryMode. It fills the
                            // resolution, language, loop and frame rate lists and the capability
                            // masks that fetchOption, encodeSetting and decodeValue rely on.
                            step = parseSettings(true, flags);
                            if (step.get("errorCode").equals(0)) {
                                String mode;
                                // dual_mode is read only when busy2 is set; otherwise "1s1s" is
                                // assumed. A failed read aborts the connect.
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
                                // dualMode decides whether fisheye value 2 reads and writes as
                                // "full_dewarp" ("2s1s") or "half_dewarp" (any other mode).
                                this.dualMode = mode;
                                if (mode.equals("2s2s")) {
                                    // In "2s2s" the pip style is first set to "1T1F", which also
                                    // updates connected3. pipEnabled is set only on this path,
                                    // from the model string.
                                    step = sendParamValue("pip_style", "1T1F", flags);
                                    if (!step.get("errorCode").equals(0)) {
                                        result = step;
                                        break setup;
                                    }
                                    byte[] model = this.modelBytes;
                                    this.pipEnabled = "0015".equals(decodeUtf8(model, 0, model.length));
                                }
                                // queryMode returns every current value keyed by setting name and
                                // sets the capability booleans. Each key then gets its options
                                // from fetchOption, which reads those booleans, so the order
                                // matters.
                                step = queryMode(flags);
                                if (step.get("errorCode").equals(0)) {
                                    step.remove("errorCode");
                                    ArrayList<HashMap<String, Object>> entries = new ArrayList<>();
                                    // Iterates over the keys of the current values, so the options
                                    // list matches exactly what queryMode reported; any option
                                    // failure aborts the connect.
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
                                            // The permission is remembered in settings so that
                                            // fetchValue can later answer "setonly" keys with an
                                            // empty value.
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
                                    // Each entry holds type, current param and options, plus
                                    // permission, limit_length, limit_character and
                                    // allow_empty_password when fetchOption gave them.
                                    result.put("settinginfos", entries);
                                    // Command 3 with method 2 reports the camera's on/off state in
                                    // payload byte 1; 0 reads as "off".
                                    OtusCommand stateInfo = sendCommand(3, null, 2, flags);
                                    HashMap<String, Object> state;
                                    if (stateInfo.errorCode == 0) {
                                        byte[] payload3 = stateInfo.payload;
                                        int code3 = statusToErrorCode(payload3[0]);
                                        if (code3 == 0) {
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
                                        // Command 2 with payload 1 is sent when on was requested
                                        // and the camera reports off, and payload 0 in the
                                        // opposite case. Only a failure of that call replaces the
                                        // result.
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
                                            // The tag 48 text, if the settings block held it,
                                            // overrides the fw_ver taken from the version request.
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
                // Only full success records the gateway MAC for the reconnect check and sets
                // connected2; any failure tears the socket down before returning.
                if (result.get("errorCode").equals(0)) {
                    this.gatewayMac = this.wifiManager.getGatewayMac();
                    this.connected2 = true;
                } else {
                    restart(false);
                }
                return result;
            }
            // Handshake not confirmed. A timeout retries while retries remain and returns -4
            // otherwise. A latch that finished without success returns its Integer result, or -6
            // when it carried none.
            boolean timedOut = latch.isTimedOut();
            restart(false);
            if (!timedOut) {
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
        // With port 9002 the param is the host followed by "/live1.sdp". With port 8000 it is
        // host:7999 followed by "/live1.sdp", and transport "tcp" is added.
        StringBuilder builder = TextHelper.newBuilderWith("rtsp://");
        String host = this.host;
        item.put("param",
                builder.append(this.port != 9002 ? TextHelper.newBuilderWithTwo(host, ":").append(this.port - 1).toString() : host)
                .append("/live1.sdp").toString());
        if (this.port != 9002) {
            item.put("rtsp_transport", "tcp");
        }
        list.add(item);
        return makeResult(0, new Object[]{"param", list});
    }


    // Reads one setting from the camera; the result holds "errorCode" and, on success, "type" and "param".
    @Override
    public HashMap<String, Object> fetchValue(String key, int trycount) 
    {
        // Each branch sends one get request through sendCommand(command, null, method, trycount),
        // with trycount acting as the timeout, and leaves response, data and value for the shared
        // handling at the end. Branches whose answer is known locally return directly.
        OtusCommand response;
        String value;
        byte[] data;

        if (key == null) {
            return makeResult(-5);
        }
        // status and queryStorage share command 24. Byte 1 after the status byte decodes as "idle"
        // or "record".
        if (key.equals("status")) {
            response = this.sendCommand(24, null, 6, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = this.decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("mode")){
            // Command 7 byte 1 maps 0 and 1 to "video" and 2 and 3 to "photo".
            response = sendCommand(7, null, 5, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_fisheye_mode")){
            // With pip enabled, style "2T2F" (held locally in connected3) pins the fisheye mode to
            // "normal" without asking the camera. Any other style falls through to the normal
            // request.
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
                value = this.decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_resolution")){
            response = this.sendCommand(26, null, 8, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = this.decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_quality")){
            // video_quality has no read request; -2 is returned without contacting the camera.
            return makeResult(-2);
        } else if(key.equals("video_stamp")){
            response = sendCommand(28, null, 10, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_cyclic")){
            response = this.sendCommand(29, null, 11, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = this.decodeValue(key, data, 1, false);
                // When cyclic recording is on, a second request (command 30, method 12) replaces
                // "on" with the loop duration text; for example, 180 seconds reads "3 min". A
                // failure of that request becomes the overall result.
                if(value.equals("on")){
                    response = this.sendCommand(30, null, 12, trycount);
                    if(response.errorCode == 0){
                        data = response.payload;
                        value = this.decodeValue("video_loop_record_duration", data, 1, false);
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
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_wdr")){
            response = sendCommand(32, null, 14, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_ev")){
            response = sendCommand(33, null, 15, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_motion_det")){
            response = sendCommand(34, null, 16, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("sensor_sensitivity")){
            response = sendCommand(35, null, 17, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("auto_record")){
            response = sendCommand(36, null, 18, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_delay_power_off")){
            response = sendCommand(37, null, 19, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("video_timelapse")){
            response = sendCommand(38, null, 20, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = this.decodeValue(key, data, 1, false);
                // Same two-step read as video_cyclic: when time-lapse is on, command 39 replaces
                // "on" with the interval text, such as "5 sec".
                if(value.equals("on")){
                    response = this.sendCommand(39, null, 21, trycount);
                    if(response.errorCode == 0){
                        data = response.payload;
                        value = this.decodeValue("video_time_lapse_interval", data, 1, false);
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
                value = this.decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_resolution")){
            response = this.sendCommand(50, null, 24, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = this.decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_burst")){
            response = sendCommand(51, null, 25, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_quality")){
            response = sendCommand(52, null, 26, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_wdr")){
            response = sendCommand(53, null, 27, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_ev")){
            response = sendCommand(54, null, 28, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_stamp")){
            response = sendCommand(55, null, 29, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("photo_selftimer")){
            response = sendCommand(56, null, 30, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("camera_clock")){
            response = sendCommand(63, null, 31, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("auto_poweroff")){
            response = sendCommand(64, null, 32, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("auto_screen_poweroff")){
            response = sendCommand(65, null, 33, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("language")){
            response = sendCommand(66, null, 34, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("button_sound")){
            response = sendCommand(67, null, 35, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("sensor_rotate")){
            response = sendCommand(68, null, 36, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("wifi_ssid")){
            // The Wi-Fi credentials have no single read request. The whole settings block is
            // reread with includeSupport true, which also refreshes the support lists, and the key
            // is taken from it; -2 is returned when the key is absent or the read failed.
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
                value = decodeValue(key, data, 1, false);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("card_status") || key.equals("camera_total") || key.equals("camera_free")){
            // One request answers all three keys. Offset 1 skips the status byte, so card_status
            // is payload byte 1, camera_total comes from bytes 2 to 5 and camera_free from 6 to 9,
            // each multiplied by 1048576. For example, total bytes [0, 16, 0, 0] give 4096,
            // reported as "4294967296".
            response = sendCommand(74, null, 42, trycount);
            if(response.errorCode == 0){
                data = response.payload;
                value = sendEncrypted(key, data, 1);
            } else {
                data = null;
                value = null;
            }
        } else if(key.equals("format")){
            // Action keys have nothing to read. They answer an empty param so that they can still
            // be listed alongside readable keys.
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
            // wifi_station joins the two station values with "|", each read by its own request and
            // only when hasWifi is set. Either failure is returned as is.
            if (hasWifi) {
                HashMap camera_photo_selftimer_result = fetchValue("wifi_station_ssid", trycount);
                if (!camera_photo_selftimer_result.get("errorCode").equals(0)) {
                    return camera_photo_selftimer_result;
                }
                HashMap camera_photo_stamp_result = fetchValue("wifi_station_password", trycount);
                if (!camera_photo_stamp_result.get("errorCode").equals(0)) {
                    return camera_photo_stamp_result;
                }

                return makeResult(0, new Object[]{"type", key, "param", camera_photo_selftimer_result.get("param") + "|" + camera_photo_stamp_result.get("param")});
            }
            // Without hasWifi, the station keys are listed but empty.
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
                // rtmp_enable is derived: "off" when the type part of rtmp_status is "off" or its
                // state part is "disconnect", "on" otherwise. For example, "<type>|connected"
                // gives "on". Without rtmpEnabled it is empty.
                HashMap result = fetchValue("rtmp_status", trycount);
                if (!result.get("errorCode").equals(0)) {
                    return result;
                }
                String rtmpInfo = (String) result.get("param");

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
            // pip_style never reaches the camera; connected3 is encoded as 0 or 1 and decoded to
            // "1T1F" or "2T2F".
            return makeResult(0, new Object[]{"type", key, "param", getParam(key, connected3 ? 0 : 1)});
        } else if(key.equals("rtmp_stream_id_youtube")){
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
            // With hasWifiMode the camera is asked directly. Otherwise the mode is inferred: "ap"
            // when the phone's gateway IP equals the camera host, "station" otherwise, and -3
            // without a gateway IP.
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
                String gatewayIP = wifiManager.getGatewayIp();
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
            // p2p_enable is derived from p2p_status exactly as rtmp_enable is derived from
            // rtmp_status.
            HashMap result = fetchValue("p2p_status", trycount);
            if (!result.get("errorCode").equals(0)) {
                return result;
            }

            String p2pInfo = (String) result.get("param");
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
            // Local answer: "tcp" for any non-default control port, "udp" for 9002, matching
            // queryParamList.
            return makeResult(0, new Object[]{"type", key, "param", port != 9002 ? "tcp" : "udp"});
        } else if(key.equals("p2p_domain_otus")){
            // The camera is asked only after queryMode has set hasGps. Before that, or on older
            // firmware, a fixed default domain is returned.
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
            // Bit 0 of onlineFlags; bits 1, 2 and 3 drive the three keys below. A cleared bit
            // reads "off" and a set bit reads "on", with no request.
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
            response = null;
            data = null;
            value = null;
        }

        // Transport errors win first. Then the reply's status byte, mapped by statusToErrorCode,
        // chooses between the decoded value and an error code.
        if(response != null && response.errorCode != 0){
            return makeResult(response.errorCode);
        }

        if(data != null && value != null){
            int errorCode = statusToErrorCode(data[0]);
            if(errorCode == 0){
                return makeResult(0, new Object[]{"type", key, "param", value});
            }
            return makeResult(errorCode);
        }

        // Keys no branch handled end here, including any key not listed above. Keys recorded as
        // "setonly" during connect get an empty param; all others get -5.
        String value2 = this.settings.get(key);
        if(value2 != null && value2.equals("setonly")){
            return makeResult(0, new Object[]{"type", key, "param", ""});

        }
        return makeResult(-5);
    }


    /**
     * Builds the map of every current setting value: the settings block, the status block, then
     * extra keys gated by firmwareVersion and capability masks, setting capability booleans along
     * the way. A -2 from an optional key is tolerated and the key left out; any other error aborts
     * with that result.
     */
    @Override
    public HashMap<String, Object> queryMode(int timeout) {
        Integer success = 0;
        HashMap result = makeResult(0, new Object[0]);
        // parseSettings(false) folds the loop and time-lapse durations into video_cyclic and
        // video_timelapse and applies the pip pin to the fisheye keys.
        HashMap settingsResult = parseSettings(false, timeout);
        if (!settingsResult.get("errorCode").equals(success)) {
            return settingsResult;
        }
        result.putAll(settingsResult);
        HashMap statusResult = makeResult(0, new Object[0]);
        // Command 5 with method 4 returns a status block in the same tag-length-value layout as
        // the settings block.
        OtusCommand command = sendCommand(5, null, 4, timeout);
        if (command.errorCode != 0) {
            statusResult = command.toMap();
        } else {
            byte[] payload = command.payload;
            int status = statusToErrorCode(payload[0]);
            if (status != 0) {
                statusResult = makeResult(status, new Object[0]);
            } else {
                // After the status byte the payload holds entries of tag id, data length and data
                int offset = 1;
                int tagCount = 0;
                // The loop stops once fewer than two bytes remain or a declared length overruns
                // the payload. For example, [0, 0, 1, 2] yields tag 0 with data [2], giving mode
                // "photo".
                while (offset + 1 < payload.length) {
                    byte tagId = payload[offset];
                    int tagLength = payload[offset + 1] & 0xff;
                    if (tagLength > payload.length - offset - 2) {
                        break;
                    }
                    byte[] tagData = new byte[tagLength];
                    System.arraycopy(payload, offset + 2, tagData, 0, tagLength);
                    offset += tagLength + 2;
                    String key;
                    String value;
                    if (tagId == 0) {
                        key = "mode";
                        value = decodeValue("mode", tagData, 0, false);
                        if (value != null) {
                            statusResult.put(key, value);
                        }
                    } else if (tagId == 1) {
                        // Tag 1 holds card status at byte 0, total at bytes 1 to 4 and free at
                        // bytes 5 to 8, the same layout as the command 74 reply without its status
                        // byte.
                        String cardStatus = decodeValue("card_status", tagData, 0, false);
                        if (cardStatus != null) {
                            statusResult.put("card_status", cardStatus);
                        }
                        String cameraTotal = decodeValue("camera_total", tagData, 0, false);
                        if (cameraTotal != null) {
                            statusResult.put("camera_total", cameraTotal);
                        }
                        key = "camera_free";
                        value = decodeValue("camera_free", tagData, 0, false);
                        if (value != null) {
                            statusResult.put(key, value);
                        }
                    } else if (tagId == 2) {
                        key = "battery_level";
                        value = decodeValue("battery_level", tagData, 0, false);
                        if (value != null) {
                            statusResult.put(key, value);
                        }
                    } else if (tagId == 3) {
                        key = "status";
                        value = decodeValue("status", tagData, 0, false);
                        if (value != null) {
                            statusResult.put(key, value);
                        }
                    }
                    tagCount++;
                    FNLog.c("FNOtusControl",
                            TextHelper.newBuilderWithIntSuffix("tagID", tagCount, ": ").append(tagId & 0xff).append(", tagData").append(tagCount)
                            .append(": ").append(Arrays.toString(tagData)).toString());
                }
            }
        }
        if (!statusResult.get("errorCode").equals(success)) {
            return statusResult;
        }
        result.putAll(statusResult);
        // Each threshold block asks the camera only when the firmware is new enough and the map
        // does not already hold the key, so values from the settings block take precedence.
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
        // Action keys are listed with empty values once the firmware supports them; there is
        // nothing to read.
        if (firmwareVersion >= 76 && !result.containsKey("format")) {
            result.put("format", "");
        }
        if (firmwareVersion >= 77 && !result.containsKey("update_firmware")) {
            result.put("update_firmware", "");
        }
        if (firmwareVersion >= 78 && !result.containsKey("camera_reset")) {
            result.put("camera_reset", "");
        }
        // These booleans are set here, before the station reads below and before connect calls
        // fetchOption, because both depend on them.
        int version = firmwareVersion;
        extendedFormat = version >= 91;
        hasLed = version >= 100;
        hasWifi = version >= 98;
        // The station keys start empty so that they are listed even when they cannot be read. With
        // hasLed they are filled from two requests, and wifi_station is the two values joined by
        // "|".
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
                    result.put("wifi_station", stationSsid + "|" + stationPassword);
                }
            }
        }
        // pip_style is listed only for firmware 89 and later in "2s2s" dual mode. fetchValue
        // answers it locally from connected3.
        if (firmwareVersion >= 89 && dualMode.equals("2s2s") && !result.containsKey("pip_style")) {
            HashMap paramResult = fetchValue("pip_style", timeout);
            if (paramResult.get("errorCode").equals(success)) {
                result.put("pip_style", paramResult.get("param"));
            } else if (!paramResult.get("errorCode").equals(-2)) {
                return paramResult;
            }
        }
        int wifiVersion = firmwareVersion;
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
        // A non-default control port means RTSP goes over tcp, so the transport is listed.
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
        // Cleared bits in onlineFlags list the matching keys as "off". Set bits leave them out of
        // the map here, although fetchValue still answers "on" for them.
        int wifiPlaybackFlag = onlineFlags & 1;
        String offText = "off";
        if (wifiPlaybackFlag == 0 && !result.containsKey("wifi_online_playback_enable")) {
            result.put("wifi_online_playback_enable", "off");
        }
        if ((onlineFlags & 2) == 0 && !result.containsKey("wifi_download_file_enable")) {
            result.put("wifi_download_file_enable", "off");
        }
        // The p2p keys are probed only when bit 0 of minVersion is set and the model string
        // differs from "0006".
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
                // hasGps must be set before p2p_domain_otus is fetched, because fetchValue reads
                // it from the camera only when hasGps is true.
                hasGps = firmwareVersion >= 110;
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
                // hasP2pChina is set here and gates the china domain read right after it.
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
        // The stream keys are handled on firmware below 119, or when the settings block carried
        // tag 49, which put an empty rtmp_status into the map.
        if (firmwareVersion < 119 || result.containsKey("rtmp_status")) {
            // Bits 0, 1 and 2 of frameLimit enable the three per-target stream-id keys; bit 0 also
            // gates rtmp_stream_id.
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
            // rtmpEnabled must be set before rtmp_status is fetched, since
            // fetchValue("rtmp_enable") and fetchOption depend on it later.
            rtmpEnabled = rtmpVersion >= 93;
            if (rtmpEnabled) {
                HashMap paramResult = fetchValue("rtmp_status", timeout);
                if (paramResult.get("errorCode").equals(success)) {
                    String rtmpStatus = (String) paramResult.get("param");
                    result.put("rtmp_status", rtmpStatus);
                    String[] statusParts = rtmpStatus.split("\\|");
                    // Same rule as fetchValue: "on" unless the type part is "off" or the state
                    // part is "disconnect". For example, "off|disconnect" gives "off".
                    result.put("rtmp_enable", !statusParts[0].equals("off") && !statusParts[1].equals("disconnect") ? "on" : offText);
                } else {
                    if (!paramResult.get("errorCode").equals(-2)) {
                        return paramResult;
                    }
                    result.put("rtmp_enable", "");
                }
            } else if (rtmpVersion >= 86) {
                result.put("rtmp_enable", "");
            }
            // hasAudio and altRtmpProtocol are assigned only inside this block, so they keep
            // earlier values when the block is skipped.
            int featureVersion = firmwareVersion;
            hasAudio = featureVersion >= 94;
            altRtmpProtocol = featureVersion >= 116;
        }
        return result;
    }

    /**
     * Tears the session down: it fails any reconnect wait, cancels transfers on both channels,
     * marks busy so requests answer -26 until connect clears it, cancels running commands, closes
     * the socket and releases a blocked dispatchNotification. resetKeepAlive additionally stops
     * connect from retrying.
     */
    public final HashMap restart(boolean resetKeepAlive) {
        if (resetKeepAlive) {
            keepAlive = false;
        }
        // Failing pendingRequest wakes every sendRequest waiting on a reconnect with -3, and makes
        // the reconnect thread exit at its next check.
        WaitLatch request = pendingRequest;
        if (request != null) {
            request.signalFailure();
        }
        channel1.cancelTransfers(null, null, null, false, true);
        channel2.cancelTransfers(null, null, null, false, true);
        // busy is set before the transport is cancelled, so a request returning from the cancelled
        // execute sees busy and reports -26.
        busy = true;
        transport.cancel();
        connection.setDataListener((SocketClient.DataListener) null);
        connection.close();
        // Signalling failure ends the 15-second wait in dispatchNotification early.
        WaitLatch timer = recordTimer;
        if (timer != null) {
            timer.signalFailure();
        }
        clearState();
        return makeResult(0, new Object[0]);
    }

    /**
     * Creates the socket, command executor and two transfer managers, each reporting back to this
     * object. No connection is made until connect.
     */
    public OtusControl(Context context, RequestState requestState, TraceLogger.TraceWriter callback) {
        this.callback = callback;
        wifiManager = FNWifiManager.getInstance(context);
        connection = requestState.sessionData;
        sessionId = -1;
        connection = new SocketClient();
        transport = new CommandExecutor();
        channel1 = new TransferManager(context, this);
        channel2 = new TransferManager(context, this);
        settings = new HashMap<>();
    }

    /**
     * UTF-8 text of the byte range; trim also strips the zero padding of fixed-size fields, so
     * [0x41, 0, 0] gives "A".
     */
    public static String decodeUtf8(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, Charset.forName("UTF-8")).trim();
    }

    public static byte[] encodeUtf8(String text) {
        return text.getBytes(Charset.forName("UTF-8"));
    }

    // Encodes the text into a zero-padded buffer of the given size, truncating if needed
    public static byte[] encodeFixed(String text, int size) {
        // For example, "abc" with size 16 gives three text bytes followed by 13 zeros, and text
        // longer than size keeps only its first size bytes.
        byte[] result = new byte[size];
        byte[] encoded = encodeUtf8(text);
        System.arraycopy(encoded, 0, result, 0, size >= encoded.length ? encoded.length : size);
        return result;
    }

    // Little-endian encoding of the value into the given number of bytes
    public static byte[] intToBytes(int value, int size) {
        byte[] result = new byte[size];

        // Low byte first. The loop stops once value reaches 0, leaving the remaining bytes zero;
        // for example, 300 into 2 bytes gives [44, 1], and bits beyond size bytes are dropped.
        for (int index = 0; index < size && value != 0; ++index) {
            result[index] = (byte) (value % 256);
            value /= 256;
        }

        return result;
    }

    // Little-endian decoding of the given number of bytes
    public static int bytesToInt(byte[] bytes, int offset, int length) {
        int result = 0;

        // Each byte is taken unsigned and weighted by 256 to the power of its index; for example,
        // [44, 1] gives 44 + 256 = 300.
        for (int index = 0; index < length; ++index) {
            double digit = bytes[offset + index] & 0xff;
            result = (int) (Math.pow(256.0, index) * digit + result);
        }

        return result;
    }

    /**
     * Resets the handshake fields and everything learned from the settings block to their
     * defaults. firmwareVersion, pipEnabled and the capability booleans keep their values until
     * connect and queryMode set them again.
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
     * On a non-default port, HTTP goes to the port two below the control port; for example, port
     * 8000 gives "<key>:7998". On 9002 the key is returned unchanged.
     */
    public final String qualifyKey(String key) {
        return port != 9002 ? TextHelper.newBuilderWithTwo(key, ":").append(port - 2).toString() : key;
    }

    @Override
    public String translate(String key, String value) {
        return value;
    }

    /**
     * Ends the session and clears keepAlive, so a connect running at the same time stops retrying.
     */
    @Override
    public HashMap<String, Object> consumeResult(int timeout) {
        return restart(true);
    }

    @Override
    public HashMap<String, Object> fetchItem(String name, int timeout) {
        return makeResult(-2, new Object[0]);
    }

    @Override
    public HashMap<String, Object> sendParamValue(String key, String value, int timeout) {
        return sendParamFlagged(key, value, true, timeout);
    }



    /**
     * Writes one setting: builds the payload with encodeSetting, sends the key's set request, and
     * maps the reply to a result. Keys that change Wi-Fi, streaming or p2p may tear the session
     * down. A key with no branch, or a value that cannot be encoded, ends in -5.
     */
    @Override
    public HashMap<String, Object> sendParamFlagged(String key, String value, boolean flag, int timeout) {
        if (key == null) {
            return makeResult(-5);
        }

        // Cleared here so that only a code 11 notification arriving during this write triggers the
        // teardown at the end.
        pendingStop = false;

        // "wifi" takes "ssid|password" and sets both values
        if (key.equals("wifi")) {
            if (value != null) {
                // For example, "cam|12345678" sets ssid "cam" then password "12345678". Input that
                // does not split into exactly two parts, such as "cam|", gives -5.
                String[] params = value.split("\\|");
                if (params.length == 2) {
                    HashMap<String, Object> result;

                    result = sendParamValue("wifi_ssid", params[0], timeout);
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
                // Event 34 is delivered before the mode request. Once connected, this blocks for
                // up to 15 seconds until the listener calls handleNotification(34) or restart
                // runs.
                dispatchNotification(34, null);
                command = sendCommand(6, b, 5, timeout);
            }
        } else if (key.equals("video_fisheye_mode")) {
            // With pip style "2T2F" the fisheye mode is pinned: only "normal" is accepted, and it
            // is answered without a request.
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
                // Fisheye writes are wrapped: command 2 with 0 (stopRecording, which also
                // dispatches event 34), then the write, then command 2 with 1. A failure of either
                // wrapper call is returned, while the write's own reply is judged at the end.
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
            // video_quality cannot be written. The prepared -2 result is returned at the end
            // without contacting the camera.
            command = new OtusCommand(-2);
        } else if (key.equals("video_stamp")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(12, b, 10, timeout);
            }
        } else if (key.equals("video_cyclic")) {
            // "0" or "off" turns cyclic recording off. Any other value, such as "3 min", turns it
            // on and then sends the duration as 2 bytes, here 180 as [180, 0]. A null value sends
            // nothing and ends in -5.
            if (value != null) {
                if (value.equals("0") || value.equals("off")) {
                    byte[] b = encodeSetting(key, "off");
                    if (b != null) {
                        command = sendCommand(13, b, 11, timeout);
                    }
                } else {
                    byte[] b = encodeSetting(key, "on");
                    if (b != null) {
                        command = sendCommand(13, b, 11, timeout);
                        // The duration is sent only after the switch request succeeded. If the
                        // duration cannot be encoded, the write ends in -5 even though the switch
                        // was already sent.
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
            // Same two-step write as video_cyclic, but the interval is encoded as 4 bytes; for
            // example, "5 sec" gives [5, 0, 0, 0].
            if (value != null) {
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
            // Formatting gets a 30-second default timeout instead of the usual 15 seconds.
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
                // The extended station format uses its own request pair; the payload layout also
                // changes in encodeSetting.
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
            // hasAudio path. "on" marks a restart when in ap mode, refreshes the discovery name
            // (its result is ignored), and sends command 85 without payload. "off" sends [1] with
            // command 93 and marks a restart when in station mode. Any other value gives -5.
            if (hasAudio) {
                HashMap<String, Object> result = fetchValue("wifi_mode", timeout);
                if (!result.get("errorCode").equals(0)) {
                    return result;
                }
                Object mode = result.get("param");
                if (value != null && value.equals("on")) {
                    needRestart = mode.equals("ap");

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
                // Older path: only null, "" or "on" are accepted, and they always restart. "off"
                // gives -2 and anything else -5.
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
                command = sendCommand(88, b, 53, timeout);
            }
        } else if (key.equals("rtmp_stream_id_youtube") ||
                key.equals("rtmp_stream_id_facebook") || key.equals("rtmp_stream_id_easylive")) {
            byte[] b = encodeSetting(key, value);
            if (b != null) {
                command = sendCommand(altRtmpProtocol ? 115 : 91,
                        b, altRtmpProtocol ? 70 : 56, timeout);
            }
        } else if (key.equals("wifi_mode")) {
            // The current mode is read first so that switching between ap and station marks a
            // restart. Going to station first refreshes the discovery name from the current mode.
            // A null or unknown value encodes to null and ends in -5.
            HashMap<String, Object> result = fetchValue("wifi_mode", timeout);
            if (!result.get("errorCode").equals(0)) {
                return result;
            }

            byte[] b = encodeSetting(key, value);
            if (b != null) {
                Object mode = result.get("param");
                needRestart = (value.equals("ap") && mode.equals("station")) ||
                        (value.equals("station") && mode.equals("ap"));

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
            // Same rules as the hasAudio rtmp_enable path, using command 102 for "on" and command
            // 104 with [1] for "off".
            HashMap<String, Object> result = fetchValue("wifi_mode", timeout);
            if (!result.get("errorCode").equals(0)) {
                return result;
            }
            Object mode = result.get("param");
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

        // A transport error is returned first, then the status byte of the reply. A write that
        // sent nothing (command null) falls to -5 at the bottom.
        if (command != null && command.errorCode != 0) {
            return makeResult(command.errorCode);
        }
        if (command != null && command.payload != null) {
            int errorCode = statusToErrorCode(command.payload[0]);
            if (errorCode != 0) {
                return makeResult(errorCode);
            } else {
                // Keys in the teardown group, and any write during which pendingStop got set, end
                // in the else branch. All other keys return a fixed hint chosen per key.
                if (!pendingStop && !key.equals("wifi_reconnect") && !key.equals("rtmp_enable")
                        && !key.equals("wifi_mode") && !key.equals("p2p_enable")) {
                    if (key.equals("wifi") ||
                            key.equals("wifi_ssid") || key.equals("wifi_password") ||
                            key.equals("wifi_station") || key.equals("wifi_station_ssid") ||
                            key.equals("wifi_station_password")) {
                        return makeResult(0, "type", key, "param", "reset_after_camera_wifi_restart");
                    } else if (key.equals("camera_reset")) {
                        return makeResult(0, "type", key, "param", "complete");
                    } else if (key.equals("auto_record")) {
                        return makeResult(0, "type", key, "param", "reset_after_camera_restart");
                    } else if (key.equals("pip_style")) {
                        // A null value counts as "1T1F", keeping connected3 true.
                        connected3 = (value == null || value.equals("1T1F"));
                        if (pipEnabled) {
                            // report the refreshed fisheye settings after the pip style changed
                            ArrayList<HashMap<String, Object>> infoList = new ArrayList<>();
                            ArrayList<String> types = new ArrayList<>();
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
                            if (infoList.size() > 0) {
                                HashMap<String, Object> map1 = new HashMap<>();
                                map1.put("settinginfos", infoList);
                                dispatchNotification(67, map1);
                            }
                        }
                    }
                    return makeResult(0, "type", key);
                } else {
                    // Teardown happens now. The disconnect callback runs 200 ms later on a new
                    // thread, after the caller has received "reset_immediate", and only once,
                    // since the listener field is cleared first.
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
                        return makeResult(0, "type", key, "param", "reset_immediate");
                    } else {
                        return makeResult(0, "type", key, "param", "complete");
                    }
                }
            }
        }

        return makeResult(-5);
    }

    @Override
    public HashMap<String, Object> sendData(byte[] data, int timeout) {
        // the first four bytes are the header, the rest is the payload
        if (data != null && data.length >= 4) {
            byte[] payload = new byte[data.length - 4];
            System.arraycopy(data, 4, payload, 0, data.length - 4);
            // Header mapping: data[0] is the sequence and data[1] the method in the metadata,
            // data[2] the frame type and data[3] the command ID. For example, [1, 46, 0, 78] sends
            // command 78 as a type-0 frame with an empty payload.
            OtusCommand command = sendRequest(data[2], data[3], payload, data[0], data[1], timeout);
            if (command.errorCode == 0) {
                return makeResult(0, "param", command.payload);
            } else {
                return command.toMap();
            }
        }
        return makeResult(-5);
    }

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
        // Thumbnail download is not supported. The listener is told DOWNLOAD_NOT_SUPPORT through
        // RemoteCamera.runOnMain, and no request is made.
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
        // The remote path is URL-encoded and appended to the host, or to host:(port-2) on a
        // non-default control port.
        String url = String.format(Locale.ENGLISH, "http://%s%s", qualifyKey(host), HttpRequest.urlEncode(remotePath));
        URL httpTarget = null;
        try {
            httpTarget = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A null local file reports DOWNLOAD_FILE_CREATE_FAIL. A malformed URL or null remote path
        // with a file present reports DOWNLOAD_SOURCE_NOT_FOUND.
        if (httpTarget == null || localFile == null || remotePath == null) {
            RemoteCamera.runOnMain(new Runnable() {
                @Override
                public void run() {
                    TransferInfo info = new TransferInfo(TransferInfo.MediaType.MEDIA_TYPE_FILE, userInfo, localFile, (String)remotePath);
                    onStatusChanged(null, info, 0, -1, localFile != null ? FNDataTransferStatus.DOWNLOAD_SOURCE_NOT_FOUND : FNDataTransferStatus.DOWNLOAD_FILE_CREATE_FAIL);
                }
            });
            return;
        }
        // Queued on channel1; a timeout of -1 becomes 10000 ms.
        channel1.enqueue(TransferInfo.MediaType.MEDIA_TYPE_FILE, userInfo, localFile, remotePath, overwrite, priority, httpTarget, 1, resumable, timeoutMS == -1 ? 10000 : timeoutMS, new TransferTask.TransferController());
    }

    @Override
    public void startFileUpload(final Object userInfo, final File localFile, final String remotePath, boolean overwrite, int priority, int timeoutMS) {
        // Upload is not supported; the listener gets UPLOAD_NOT_SUPPORT and nothing is sent.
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
            // File transfers report every status. Thumbnail transfers skip DOWNLOADING progress
            // updates and report only the other statuses.
            if (info.mediaType == TransferInfo.MediaType.MEDIA_TYPE_FILE) {
                listener.onFileTransfer(info.userInfo, info.localFile, info.remotePath, bytesTransferred, bytesTotal, info.fileInfo, status);
            } else if (info.mediaType == TransferInfo.MediaType.MEDIA_TYPE_THUMB) {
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
        // True when the command executor has no active command.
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
        // Cancels channel1 transfers matched by cmd, passing overwrite through. No camera request
        // is sent.
        channel1.cancelTransfers(null, null, cmd, overwrite, true);
    }
    //endregion

    //region Event Callback
    @Override
    public void onClosed() {
        // A new pendingRequest is published first. Every sendRequest from now on waits for the
        // reconnect outcome instead of using the dead socket.
        pendingRequest = new WaitLatch();
        final WaitLatch lastLatch = pendingRequest;
        Thread verifyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Up to three reconnect tries, each preceded by a 500 ms pause.
                int loopCount = 3;
                while (loopCount != 0) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    WaitLatch waitObj = new WaitLatch();
                    activeWaiter = waitObj;
                    // Running commands are cancelled every round so that their callers move on to
                    // the pendingRequest wait.
                    transport.cancel();
                    // restart signals pendingRequest failure, so a finished latch means the
                    // session was torn down elsewhere, and this thread simply exits.
                    if (lastLatch.isDone()) {
                        pendingRequest = null;
                        return;
                    }
                    // Stop retrying once the phone has joined a different network
                    String checkMac = wifiManager.getGatewayMac();
                    // A different gateway MAC ends the retries early and goes straight to the
                    // failure path below.
                    if (checkMac != null && !checkMac.equals(gatewayMac)) {
                        break;
                    }
                    // Reconnects to the saved host and port with a 2-second timeout. A handshake
                    // confirmed within 2 seconds releases the waiting requests with success, and
                    // they resend their frames on the new socket.
                    if (connection.connect(host, port, 2000)) {
                        // If the session was torn down while the socket was connecting, the new
                        // socket is closed again.
                        if (lastLatch.isDone()) {
                            pendingRequest = null;
                            restart(false);
                            return;
                        }

                        waitObj.waitFor(2000L);
                        activeWaiter = null;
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

                // All tries failed or the network changed. Waiting requests fail with -3, the
                // session is torn down, and onDisconnected fires once.
                pendingRequest = null;
                lastLatch.signalFailure();
                restart(false);

                if (listener != null) {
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
        // Lists a camera directory by fetching its HTML index over HTTP and parsing each table row
        // into name, path, date and size. Any fetch error gives -6, and a timeout of -1 becomes
        // 15000 ms.
        String contents;
        String url;
        url = TextHelper.newBuilderWith("http://")
                .append(qualifyKey(host))
                .append(fileFullPath).toString();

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
            // The name marker is 14 characters long, and 9 more skip the link opening that follows
            // it, so the name is the link target up to the closing quote.
            int index = line.indexOf("<td class=\"n\">") + 15 + 8;
            int lastIndex = line.indexOf("\">", index);
            String fileName = line.substring(index, lastIndex);
            // Adding 14 lands just after the "m" cell marker; the time runs up to the next closing
            // cell tag. The size cell is read the same way.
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
            // Names are percent-decoded before being stored in both name and path.
            fileName = Uri.decode(fileName);
            SimpleDateFormat sdf = null;
            try {
                sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                // The listing time, in the form year-abbreviated month-day time, is reformatted to
                // "yyyy-MM-dd HH:mm:ss". If parsing fails, time 0 is formatted instead.
                time = sdf.format(new SimpleDateFormat("yyyy-MMM-dd " + "HH:mm:ss", Locale.ENGLISH).parse(time));

            } catch (Exception e) {
                e.printStackTrace();
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                time = sdf.format(0);
            }

            long sizeInt = 0;
            try {
                // Sizes are scaled by the suffix: "1.5K" gives 1536 and "2M" gives 2097152. A size
                // with no K, M or G suffix stays 0.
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
            // The path is a plain concatenation, so a directory argument without a trailing "/"
            // runs into the file name.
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
        // Builds the HTTP URL of path without contacting the camera; a null path gives -5.
        return makeResult(0, "param", String.format(Locale.ENGLISH, "http://%s%s", qualifyKey(host), HttpRequest.urlEncode(path)));
    }

    @Override
    public HashMap<String, Object> queryStatus(int timeoutMS) {
        // Command 8 with payload [1]. A -4 status is refined to -15 when the card reads "removed".
        OtusCommand command = sendCommand(8, new byte[]{1}, 6, timeoutMS);
        if (command.errorCode == 0) {
            int errorCode = statusToErrorCode(command.payload[0]);
            if (errorCode == -4) {
                // Report a removed memory card instead of the generic failure
                HashMap<String, Object> cardStatus = fetchValue("card_status", timeoutMS);
                if (cardStatus.get("errorCode").equals(0) && cardStatus.get("param").equals("removed")) {
                    errorCode = -15;
                }
            }
            return makeResult(errorCode);
        }
        return command.toMap();
    }

    @Override
    public HashMap<String, Object> queryInfo(int timeoutMS) {
        // Command 8 with payload [0]; only the mapped status byte is returned.
        OtusCommand command = sendCommand(8, new byte[]{0}, 6, timeoutMS);
        if (command.errorCode == 0) {
            return makeResult(statusToErrorCode(command.payload[0]));
        }
        return command.toMap();
    }
    //endregion


	// Describes the values a setting accepts and whether it can be read or written.
	@Override
	public HashMap<String, Object> fetchOption(String type,int nearbyIndex)
	{
		// A null type gives -5. Each branch returns type, param as options separated by ";" and a
		// permission. Values are passed raw through TextHelper.appendBuilderValue or
		// appendBuilderEntry with separator ";".
		if (type==null)
			return makeResult(-5, new Object[0]);
		// Raw values 0 and 1, offered read-only.
		if (type.equals("status"))
		{
			String ret="";
			for (int i=0; i<2; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "readonly");
		}
		if (type.equals("mode"))
		{
			String ret="";
			// Mode value 0 is offered when bit 0 of featureFlags is set and value 2 when bit 1 is
			// set; the default 3 offers both.
			if ((this.featureFlags & 1)!=0)
				ret = appendBuilderValue(this,type,0,newBuilderWith(ret),";");
			if ((this.featureFlags & 2)!=0)
				ret = appendBuilderValue(this,type,2,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("video_fisheye_mode"))
		{
			// With pip style "2T2F", "normal" is the only option, matching the pin in fetchValue
			// and sendParamFlagged.
			if (this.pipEnabled)
			{
				HashMap<String, Object> hash = fetchValue("pip_style",nearbyIndex);
				if (!hash.get("errorCode").equals(0))
					return hash;
				if (hash.get("param").equals("2T2F"))
					return makeResult(0, "type", type, "param", "normal;", "permission", "settable");
			}

			String ret="";
			// Every set bit i below 16 of firstLimit offers value i. The default 911 offers 0, 1,
			// 2, 3, 7, 8 and 9.
			for (int i = 0; i< 16; i++)
				if ((this.firstLimit & 1<<i)>0)
					ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("video_quality"))
			return makeResult(-2, new Object[0]);
		// Without a resolution list from settings tag 1, this falls through all later checks and
		// ends in -5.
		if (type.equals("video_resolution"))
		{
			String ret="";
			if (videoResolutions != null)
			{
				for (int i=0;i<videoResolutions.length; i++)
					if (!videoResolutions[i].equals(""))
						ret += videoResolutions[i]+";";
				return makeResult(0, "type", type, "param", ret, "permission", "settable");
			}
		}
		if (type.equals("video_fps"))
		{
			// Entries from settings tag 54 are listed verbatim. Without them this also falls
			// through to -5.
			if (captureModes !=null)
			{
				String fps = "";
				for (String mode:captureModes)
					if (!mode.equals(""))
						fps += mode + ";";
				return makeResult(0, "type", type, "param", fps, "permission", "settable");
			}
		}
		if (type.equals("video_stamp"))
		{
			String ret="";
			for (int i=0; i<2; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		// Loop durations come from settings tag 36 when known. Otherwise 0, 60, 180 and 300
		// seconds are offered.
		if (type.equals("video_cyclic"))
		{
			String ret="";
			if (modes!=null){
				for(int i=0;i<modes.length;i++)
					if (!modes[i].equals(""))
						ret+= modes[i]+";";
			}
			else{
				StringBuilder builder = new StringBuilder();
				appendBuilderEntry(this,"video_loop_record_duration",0,builder,";");
				appendBuilderEntry(this,"video_loop_record_duration",60,builder,";");
				appendBuilderEntry(this,"video_loop_record_duration",180,builder,";");
				ret = appendBuilderValue(this,"video_loop_record_duration",300,builder,";");
			}
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("video_audio"))
		{
			String ret="";
			for (int i=0; i<2; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("video_wdr"))
		{
			String ret="";
			for (int i=0; i<2; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		// Raw values in tenths from 20 down to -20, matching decodeValue, which shows a value
		// divided by ten.
		if (type.equals("video_ev"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			appendBuilderEntry(this,type,20,builder,";");
			appendBuilderEntry(this,type,17,builder,";");
			appendBuilderEntry(this,type,13,builder,";");
			appendBuilderEntry(this,type,10,builder,";");
			appendBuilderEntry(this,type,7,builder,";");
			appendBuilderEntry(this,type,3,builder,";");
			appendBuilderEntry(this,type,0,builder,";");
			appendBuilderEntry(this,type,-3,builder,";");
			appendBuilderEntry(this,type,-7,builder,";");
			appendBuilderEntry(this,type,-10,builder,";");
			appendBuilderEntry(this,type,-13,builder,";");
			appendBuilderEntry(this,type,-17,builder,";");
			ret = appendBuilderValue(this,type,-20,builder,";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("video_motion_det"))
		{
			String ret="";
			for (int i=0; i<2; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		// Five raw levels, 0 to 4, which decodeValue shows as "off" and "level1" to "level4".
		if (type.equals("sensor_sensitivity"))
		{
			String ret="";
			for (int i=0; i<5; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("auto_record"))
		{
			String ret="";
			for (int i=0; i<2; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		// Delays of 0, 3, 5 and 10 seconds.
		if (type.equals("video_delay_power_off"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			appendBuilderEntry(this,type,0,builder,";");
			appendBuilderEntry(this,type,3,builder,";");
			appendBuilderEntry(this,type,5,builder,";");
			ret = appendBuilderValue(this,type,10,builder,";");

			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		// Intervals of 0, 1, 2, 5, 10, 30 and 60 seconds.
		if (type.equals("video_timelapse"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			String time_lapse_interval = "video_time_lapse_interval";
			appendBuilderEntry(this,time_lapse_interval,0,builder,";");
			appendBuilderEntry(this,time_lapse_interval,1,builder,";");
			appendBuilderEntry(this,time_lapse_interval,2,builder,";");
			appendBuilderEntry(this,time_lapse_interval,5,builder,";");
			appendBuilderEntry(this,time_lapse_interval,10,builder,";");
			appendBuilderEntry(this,time_lapse_interval,30,builder,";");
			ret = appendBuilderValue(this,time_lapse_interval,60,builder,";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("photo_fisheye_mode"))
		{
			if (this.pipEnabled)
			{
				HashMap<String, Object> hash = fetchValue("pip_style",nearbyIndex);
				if (!hash.get("errorCode").equals(0))
					return hash;
				if (hash.get("param").equals("2T2F"))
					return makeResult(0, "type", type, "param", "normal;", "permission", "settable");
			}

			String ret="";
			// Same mask rule as the video fisheye modes, using photoFisheyeMask.
			for (int i = 0; i< 16; i++)
				if ((photoFisheyeMask & 1<<i)>0)
					ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		// Indices of the non-empty entries of photoResolutions are offered. Without the list this
		// falls through to -5.
		if (type.equals("photo_resolution"))
		{
			String ret="";
			if (photoResolutions != null)
			{
				for (int i=0; i<photoResolutions.length; i++)
					if (!photoResolutions[i].equals(""))
						ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
				return makeResult(0, "type", type, "param", ret, "permission", "settable");
			}
		}

		// Burst counts 1, 3, 5 and 10, where decodeValue shows 1 as "off".
		if (type.equals("photo_burst"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			appendBuilderEntry(this,type,1,builder,";");
			appendBuilderEntry(this,type,3,builder,";");
			appendBuilderEntry(this,type,5,builder,";");
			ret = appendBuilderValue(this,type,10,builder,";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		// Raw values 30, 50 and 70, which decodeValue shows as "super fine", "fine" and "normal".
		if (type.equals("photo_quality"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			appendBuilderEntry(this,type,30,builder,";");
			appendBuilderEntry(this,type,50,builder,";");
			ret = appendBuilderValue(this,type,70,builder,";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("photo_wdr"))
		{
			String ret="";
			for(int i=0;i<2;i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("photo_ev"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			appendBuilderEntry(this,type,20,builder,";");
			appendBuilderEntry(this,type,17,builder,";");
			appendBuilderEntry(this,type,13,builder,";");
			appendBuilderEntry(this,type,10,builder,";");
			appendBuilderEntry(this,type,7,builder,";");
			appendBuilderEntry(this,type,3,builder,";");
			appendBuilderEntry(this,type,0,builder,";");
			appendBuilderEntry(this,type,-3,builder,";");
			appendBuilderEntry(this,type,-7,builder,";");
			appendBuilderEntry(this,type,-10,builder,";");
			appendBuilderEntry(this,type,-13,builder,";");
			appendBuilderEntry(this,type,-17,builder,";");
			ret = appendBuilderValue(this,type,-20,builder,";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		// Three values: 0 "off", 1 "date/time" and 2 "date".
		if (type.equals("photo_stamp"))
		{
			String ret="";
			for (int i=0; i<3; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("photo_selftimer"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			appendBuilderEntry(this,type,0,builder,";");
			appendBuilderEntry(this,type,3,builder,";");
			appendBuilderEntry(this,type,5,builder,";");
			ret = appendBuilderValue(this,type,10,builder,";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		// The param is the text format expected by encodeSetting("camera_clock") and produced by
		// decodeValue.
		if (type.equals("camera_clock"))
			return makeResult(0, "type", type, "param", "yyyy-MM-dd HH:mm:ss", "permission", "settable");

		if (type.equals("auto_poweroff") || type.equals("auto_screen_poweroff"))
		{
			String ret="";
			StringBuilder builder = new StringBuilder();
			appendBuilderEntry(this,type,0,builder,";");
			appendBuilderEntry(this,type,60,builder,";");
			appendBuilderEntry(this,type,180,builder,";");
			ret = appendBuilderValue(this,type,300,builder,";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("language"))
		{
			String ret="";
			if (languages != null)
			{
				for (int i=0; i<languages.length; i++)
					if (!languages[i].equals(""))
						ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
				return makeResult(0, "type", type, "param", ret, "permission", "settable");
			}
		}

		if (type.equals("button_sound"))
		{
			String ret="";
			for(int i=0;i<2;i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("sensor_rotate"))
		{
			String ret="";
			for(int i=0;i<2;i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		// Limits are passed as text for the caller to check; encodeSetting itself only pads or
		// truncates to 16 bytes.
		if (type.equals("wifi_ssid"))
			return makeResult(0, "type", type, "param", "", "permission", "settable","limit_length","1-16","limit_character","0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-: ");
		if (type.equals("wifi_password"))
			return makeResult(0, "type", type, "param", "", "permission", "settable","limit_length","8-16","limit_character","0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

		if (type.equals("wifi"))
			return makeResult(0, "type", type, "param", "ssid|password", "permission", "settable","limit_length","1-16|8-16"
					,"limit_character","0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-: "+
					"|0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

		if (type.equals("battery_level"))
			return makeResult(0, "type", type, "param", "", "permission", "readonly");

		if (type.equals("card_status"))
		{
			String ret="";
			for(int i=0; i<5; i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "readonly");
		}

		if (type.equals("camera_total") || type.equals("camera_free"))
			return makeResult(0, "type", type, "param", "", "permission", "readonly");

		if (type.equals("format"))
			return makeResult(0, "type", type, "param", "", "permission", "setonly");

		if (type.equals("update_firmware"))
			return makeResult(0, "type", type, "param", "", "permission", "setonly");

		if (type.equals("camera_reset"))
			return makeResult(0, "type", type, "param", "", "permission", "setonly");

		if (type.equals("light_frequency"))
			return makeResult(0, "type", type, "param", "50Hz;60Hz;", "permission", "settable");

		// Settable only with hasLed. With extendedFormat the SSID part has no character limit,
		// matching its length-prefixed encoding.
		if (type.equals("wifi_station"))
			return makeResult(0, "type", type, "param", "ssid|password", "permission", (this.hasLed?"settable":"setonly"),
					"limit_length","1-32|8-32",
					"limit_character",(this.extendedFormat?"":" !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{}~")+"|"+
							" !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{}~",
					"allow_empty_password",true);

		if (type.equals("wifi_station_ssid"))
			if (this.extendedFormat)
				return makeResult(0, "type", type, "param", "", "permission", (this.hasLed?"settable":"setonly"),"limit_length","1-32");
			else
				return makeResult(0, "type", type, "param", "", "permission", (this.hasLed?"settable":"setonly"),"limit_length","1-32",
						"limit_character", " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{}~");
		if (type.equals("wifi_station_password"))
			return makeResult(0, "type", type, "param", "", "permission", (this.hasLed?"settable":"setonly"),
					"limit_length","8-32",
					"limit_character", " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{}~",
					"allow_empty_password",true);

		if (type.equals("rtmp_stream_id"))
			return makeResult(0, "type", type, "param", "", "permission", "settable");
		// With rtmpEnabled the state is readable and offered as "off;on;". Otherwise it can only
		// be triggered.
		if (type.equals("rtmp_enable"))
		{
			if (this.rtmpEnabled)
				return makeResult(0, "type", type, "param", "off;on;", "permission", "settable");
			else
				return makeResult(0, "type", type, "param", "", "permission", "setonly");
		}

		if(type.equals("pip_style")){
			String ret="";
			for(int i=0;i<2;i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		if (type.equals("rtmp_stream_id_youtube") || type.equals("rtmp_stream_id_facebook") || type.equals("rtmp_stream_id_easylive"))
			return makeResult(0, "type", type, "param", "", "permission", "setonly");

		if (type.equals("rtmp_status"))
			return makeResult(0, "type", type, "param", "type|status", "permission", "readonly");
		if (type.equals("wifi_mode"))
			return makeResult(0, "type", type, "param", "ap;station;", "permission", "settable");
		if (type.equals("bonjour_discovery_name"))
			return makeResult(0, "type", type, "param", "", "permission", "settable");
		if (type.equals("p2p_enable") || type.equals("back_mirror"))
			return makeResult(0, "type", type, "param", "off;on;", "permission", "settable");
		if (type.equals("p2p_uid"))
			return makeResult(0, "type", type, "param", "", "permission", "settable");
		if (type.equals("p2p_status"))
			return makeResult(0, "type", type, "param", "type|status", "permission", "readonly");
		if (type.equals("stitching_mode"))
		{
			String ret="";
			for(int i=0;i<2;i++)
				ret = appendBuilderValue(this,type,i,newBuilderWith(ret),";");
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		if (type.equals("rtsp_transport"))
			return makeResult(0, "type", type, "param", "tcp;udp;", "permission", "readonly");
		if (type.equals("p2p_domain_otus") || type.equals("p2p_domain_otus_china"))
			return makeResult(0, "type", type, "param", "", "permission", "readonly");
		if (type.equals("push_notification"))
			return makeResult(0, "type", type, "param", "type|phone_token|phone_uuid|baidu_userid", "permission", "settable");
		if(type.equals("device_location"))
			return makeResult(0, "type", type, "param", "global;china;", "permission", "settable");
		if(type.equals("p2p_password"))
			return makeResult(0, "type", type, "param", "", "permission", "setonly","limit_length","1-16","limit_character","0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
		if(type.equals("wifi_online_playback_enable") || type.equals("wifi_download_file_enable")
				|| type.equals("p2p_online_playback_enable") || type.equals("p2p_download_file_enable"))
			return makeResult(0, "type", type, "param", "off;on;", "permission", "readonly");
		// Listed only after settings tag 51 set the fixed list; otherwise this ends in -5.
		if (type.equals("back_video_resolution") && backVideoResolutions != null){
			String ret = "";
			for (int i=0;i<backVideoResolutions.length;i++) {
				if (!backVideoResolutions[i].equals(""))
					ret = appendBuilderValue(this, type, i, newBuilderWith(ret), ";");
			}
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}

		// Listed only after settings tag 53 set the fixed list; otherwise this ends in -5.
		if (type.equals("volume") && volumes!= null) {
			String ret = "";
			for (int i=0;i<volumes.length;i++) {
				if (!volumes[i].equals(""))
					ret = appendBuilderValue(this, type, i, newBuilderWith(ret), ";");
			}
			return makeResult(0, "type", type, "param", ret, "permission", "settable");
		}
		return makeResult(-5, new Object[0]);
	}


	
	@Override
	public void setOption(String mask, int timeout) {
		// Cancels channel2 transfers matched by mask.
		channel2.cancelTransfers(null, null, mask, true, false);
	}
	
	@Override
	public void handleNotification(int event) {
		// Listener acknowledgement for events 34 and 59: it releases the dispatchNotification call
		// that is waiting on recordTimer.
		if (event == 34 || event == 59) {
			WaitLatch timer = recordTimer;
			if (timer != null) {
				timer.signalSuccess();
			}
		}
	}

	/**
	 * Sends one frame and waits for its reply, guarding against teardown and reconnects. It
	 * answers -26 when busy before or after the request, and -3 without handshake data or when a
	 * reconnect fails.
	 */
	public final OtusCommand sendRequest(int direction, int category, byte[] data, int sequence, int method, int timeout) {
		// The handshake fields are read once, so the frame is built from one consistent set even
		// if a reconnect replaces them.
		byte sessionId = this.sessionId;
		byte[] recvBuffer = this.recvBuffer;
		byte[] modelBytes = this.modelBytes;
		if (busy) {
			return new OtusCommand(-26, new Object[0]);
		}
		if (sessionId == -1 || recvBuffer == null || modelBytes == null) {
			return new OtusCommand(-3, new Object[0]);
		}
		// Another request is pending: wait for it, then retry
		WaitLatch pending = this.pendingRequest;
		if (pending != null) {
			// A timeout of -1 waits 15 seconds, the same default the request itself uses.
			pending.waitFor(timeout == -1 ? 15000L : timeout);
			if (!pending.isSuccess()) {
				return new OtusCommand(-3, new Object[0]);
			}
			// The retry rereads sessionId, recvBuffer and modelBytes, which the reconnect
			// refilled.
			return sendRequest(direction, category, data, sequence, method, timeout);
		}
		// Metadata is "sequence,method"; for example, sequence 1 and method 46 give "1,46".
		String metadata = String.format(Locale.ENGLISH, "%s,%s", sequence, method);

		// Frame fields: system ID from recvBuffer, socket ID from sessionId, type from direction,
		// command ID from category, and end ID from modelBytes.
		OtusCommand request = new OtusCommand(recvBuffer, sessionId, (byte) direction, (byte) category, data, modelBytes);
		callback.logRequest(request.toString());
		CommandResult response = transport.execute(connection, request, timeout == -1 ? 15000 : timeout, metadata);
		// A socket close during the request creates pendingRequest. The reply is used only after
		// that reconnect succeeds, and a failed reply is resent on the new connection.
		WaitLatch pendingAfter = this.pendingRequest;
		if (pendingAfter != null) {
			pendingAfter.waitFor(timeout == -1 ? 15000L : timeout);
			if (!pendingAfter.isSuccess()) {
				return new OtusCommand(-3, new Object[0]);
			}
			if (response.errorCode != 0) {
				return sendRequest(direction, category, data, sequence, method, timeout);
			}
		}
		// restart during the request sets busy, so the reply is discarded as -26.
		if (this.busy) {
			return new OtusCommand(-26, new Object[0]);
		}
		return new OtusCommand(response);
	}

	/**
	 * Shorthand for a type-0, sequence-1 frame. The third argument is the method number placed in
	 * the metadata, and the fourth is the timeout in ms, where -1 means 15000.
	 */
	public final OtusCommand sendCommand(int command, byte[] params, int timeout, int timeout2) {
		return sendRequest(0, command, params, 1, timeout, timeout2);
	}

	/**
	 * Sends command 2 with payload [1] and returns the mapped status byte.
	 */
	public HashMap<String, Object> startRecording(int timeout) {
		byte[] params = new byte[] { 0x01 };
		OtusCommand response = sendCommand(2, params, 2, timeout);
		if (response.errorCode == 0) {
			return makeResult(statusToErrorCode(response.payload[0]));
		}
		return response.toMap();
	}

	/**
	 * Sends command 2 with payload [0]. On success it dispatches event 34, which may block for up
	 * to 15 seconds.
	 */
	public HashMap<String, Object> stopRecording(int timeout) {
		byte[] params = new byte[] { 0x00 };
		OtusCommand response = sendCommand(2, params, 2, timeout);
		if (response.errorCode == 0) {
			int errorCode = statusToErrorCode(response.payload[0]);
			if (errorCode == 0) {
				dispatchNotification(34, null);
			}
			return makeResult(errorCode);
		}
		return response.toMap();
	}
	
	@Override
	public HashMap<String, Object> queryStorage(int timeout) {
		// Shares command 24 with fetchValue("status"). Byte 1 is the record state and bytes 2
		// onward are one little-endian number, so [0, 1, 30, 0] gives "30".
		OtusCommand response = sendCommand(24, null, 6, timeout);
		if (response.errorCode == 0) {
			byte[]payload = response.payload;
			int errorCode = statusToErrorCode(payload[0]);
			if (errorCode == 0) {
				return makeResult(0, "param", String.valueOf(bytesToInt(payload, 2, payload.length - 2)));
			}
			return makeResult(errorCode);
		}
		return response.toMap();
	}

	@Override
	public HashMap<String, Object> fetchSetting(String path, int timeout) {
		// The parent directory name and the file name each go into a 64-byte zero-padded field of
		// a 128-byte body. The root directory "vrecord" is sent as an empty name, so
		// "/vrecord/a.mp4" sends "" and "a.mp4", while "/vrecord/evt/a.mp4" sends "evt".
		if (path == null) {
			return makeResult(-5);
		}
		File file = new File(path);
		String dir = file.getParentFile().getName();
		if (dir.equals("/vrecord/".replace("/", ""))) {
			dir = "";
		}
		String name = file.getName();
		byte[] params = new byte[128];
		System.arraycopy(encodeFixed(dir, 64), 0, params, 0, 64);
		System.arraycopy(encodeFixed(name, 64), 0, params, 64, 64);
		OtusCommand response = sendCommand(71, params, 39, timeout);
		if (response.errorCode == 0) {
			return makeResult(statusToErrorCode(response.payload[0]));
		}
		return response.toMap();
	}

	/**
	 * Only forwards to decodeValue with isReadFromFw false. The third argument is the byte offset
	 * (1 skips the status byte), not a timeout.
	 */
	public final String sendEncrypted(String param, byte[] data, int timeout) {
		return decodeValue(param, data, timeout, false);
	}

	@Override
	public HashMap<String, Object> queryBattery(int timeout) {

		// Triggers a capture with command 40. A capture is already running when burstWait is set,
		// and -13 is returned.
		if (this.burstWait != null) {
			return makeResult(-13);
		}

		// A burst count above zero creates the latch that notification code 5 will signal. "off"
		// (count 1) and unreadable values create none; a -2 from the read is tolerated.
		HashMap<String, Object> result = fetchValue("photo_burst", timeout);
		if (result.get("errorCode").equals(0)) {
			Object paramObject = result.get("param");
			if (paramObject != null && !paramObject.equals("off")) {
				try {
					int photoBurst = Integer.parseInt(paramObject.toString());
					if (photoBurst > 0) {
						this.burstWait = new WaitLatch();
					}
				} catch (NumberFormatException e) {
				}
			}
		} else if (!result.get("errorCode").equals(-2)) {
			return result;
		}

		int selfTimerTime = 0;
		result = fetchValue("photo_selftimer", timeout);
		if (result.get("errorCode").equals(0)) {
			Object paramObject = result.get("param");
			if (paramObject != null && !paramObject.equals("off")) {
				// The self-timer text is turned back into seconds; for example, "5 sec" encodes to
				// [5] and adds 5000 ms to the wait.
				byte[] data = encodeSetting("photo_selftimer", paramObject.toString());
				if (data != null) {
					selfTimerTime = bytesToInt(data, 0, data.length) * 1000;
				}
			}
		} else if (!result.get("errorCode").equals(-2)) {
			this.burstWait = null;
			return result;
		}

		OtusCommand response = sendCommand(40, null, 22, timeout);
		if (response.errorCode == 0) {
			int errorCode = statusToErrorCode(response.payload[0]);
			if (errorCode == 0) {
				// Without a burst latch the capture returns right after the reply. With one, the
				// loop waits until a code 5 notification with count 1 arrives or the wait times
				// out.
				while (true) {
					if (this.burstWait != null) {
						// Each wait lasts the self-timer delay plus the timeout, with -1 meaning
						// 15000 ms.
						this.burstWait.waitFor(selfTimerTime + (timeout == -1 ? 15000 : timeout));
						if (this.burstWait.isTimedOut()) {
							errorCode = -4;
							break;
						}
						if (this.burstWait.isSuccess()) {
							break;
						}
						// A failed signal (count other than 1) starts a new wait without the
						// self-timer allowance.
						this.burstWait = new WaitLatch();
						selfTimerTime = 0;
						continue;
					}
					break;
				}
			} else if (errorCode == -4) {
				// A -4 status is refined to -15 when the card reads "removed", the same rule as
				// queryStatus.
				result = fetchValue("card_status", timeout);
				if (result.get("errorCode").equals(0) && result.get("param").equals("removed")) {
					errorCode = -15;
				}
			}
			this.burstWait = null;
			return makeResult(errorCode);
		}
		this.burstWait = null;
		return response.toMap();
	}

	@Override
	public HashMap<String, Object> fetchStatus(String param, int timeout) {
		if (param == null) {
			return makeResult(-5);
		}
		return makeResult(0);
	}

	@Override
	public HashMap<String, Object> queryFirmware(int timeout) {
		return makeResult(-2);
	}

	@Override
	public HashMap<String, Object> queryTime(int timeout) {
		// Only firmware 106 and later has command 105; older firmware gets -2.
		if (firmwareVersion >= 106) {
			OtusCommand response = sendCommand(105, null, 63, timeout);
			if (response.errorCode == 0) {
				return makeResult(statusToErrorCode(response.payload[0]));
			}
			return response.toMap();
		}
		return makeResult(-2);
	}

	@Override
	public HashMap<String, Object> queryZoom(int timeout) {
		// Answers success without contacting the camera.
		return makeResult(0);
	}

	@Override
	public HashMap<String, Object> queryResolution(int timeout) {

		return makeResult(0);
	}

	@Override
	public HashMap<String, Object> queryExposure(int timeout) {

		return makeResult(0);
	}

	@Override
	public void setParam(String param, int timeout) {
	
	}


    /** Converts a raw setting value received from the camera into its text form. */
    public final String decodeValue(String type, byte[] data, int offset, boolean isReadFromFw) {
        // result holds only the log tag used when a type is not recognised.
        String result = "FNOtusControl";
        String str;
        // For the four Wi-Fi credential keys read from the settings block, the bytes are returned
        // as raw trimmed text. For every other type, or when isReadFromFw is false, typed decoding
        // applies.
        if (!isReadFromFw || !(type.equals("wifi_ssid") || type.equals("wifi_password") || type.equals("wifi_station_ssid") || type.equals("wifi_station_password"))) {
            String str2;
            // Bytes that no branch matches fall out of the chain and reach the raw-text fallback
            // at the end, so this method never returns null.
            if (type.equals("status")) {
                if (data[offset] == (byte) 0) {
                    return "idle";
                }
                if (data[offset] == (byte) 1) {
                    return "record";
                }
            } else if (type.equals("mode")) {
                // Values 0 and 1 both read "video" and 2 and 3 both read "photo". A mode written
                // as "video_timelapse" therefore reads back as "video".
                if (data[offset] == (byte) 0) {
                    return "video";
                }
                if (data[offset] == (byte) 1) {
                    return "video";
                }
                if (data[offset] == (byte) 2) {
                    return "photo";
                }
                if (data[offset] == (byte) 3) {
                    return "photo";
                }
            } else if (type.equals("video_fisheye_mode") || type.equals("photo_fisheye_mode")) {
                if (data[offset] == (byte) 0) {
                    return "single_fisheye";
                }
                if (data[offset] == (byte) 1) {
                    return "360_all";
                }
                // Value 2 reads "full_dewarp" in "2s1s" and "half_dewarp" otherwise. Value 12
                // always reads "full_dewarp", and encodeSetting maps that text back to 2 in
                // "2s1s".
                if (data[offset] == (byte) 2) {
                    return this.dualMode.equals("2s1s") ? "full_dewarp" : "half_dewarp";
                } else if (data[offset] == (byte) 3) {
                    return "2in1";
                } else {
                    if (data[offset] == (byte) 4) {
                        return "p360_half";
                    }
                    if (data[offset] == (byte) 5) {
                        return "p180_all";
                    }
                    if (data[offset] == (byte) 6) {
                        return "p180_one";
                    }
                    if (data[offset] == (byte) 7) {
                        return "normal";
                    }
                    if (data[offset] == (byte) 8) {
                        return "3in1";
                    }
                    if (data[offset] == (byte) 9) {
                        return "4in1";
                    }
                    if (data[offset] == (byte) 10) {
                        return "1r";
                    }
                    if (data[offset] == (byte) 11) {
                        return "1o";
                    }
                    if (data[offset] == (byte) 12) {
                        return "full_dewarp";
                    }
                    if (data[offset] == (byte) 13) {
                        return "180_front";
                    }
                    if (data[offset] == (byte) 14) {
                        return "180_back";
                    }
                    if (data[offset] == (byte) 15) {
                        return "car_mode";
                    }
                }
            } else if (type.equals("video_support_resolution")) {
                // A count byte followed by 4-byte entries, the count clamped to the entries
                // present. For example, [1, 0x80, 0x07, 0x38, 0x04] gives "1920x1080;".
                int count = Math.min(data[offset] & 255, (data.length - offset - 1) / 4);
                int i = 0;
                str2 = "";
                while (i < count) {
                    str2 = TextHelper.newBuilderWith(str2).append(bytesToInt(data, offset + 1 + (i * 4), 2)).append("x").append(bytesToInt(data, offset + 3 + (i * 4), 2)).append(";").toString();
                    i++;
                }
                return str2;
            } else if (type.equals("video_resolution")) {
                // Two little-endian 16-bit numbers; for example, [0x80, 0x07, 0x38, 0x04] gives
                // "1920x1080".
                return bytesToInt(data, offset, 2) + "x" + bytesToInt(data, offset + 2, 2);
            } else {
                if (type.equals("video_quality") || type.equals("photo_quality")) {
                    // Values 30, 50 and 70 have names. Anything else is shown as the whole
                    // remaining bytes read as one number.
                    if (data[offset] == (byte) 30) {
                        return "super fine";
                    }
                    if (data[offset] == (byte) 50) {
                        return "fine";
                    }
                    if (data[offset] == (byte) 70) {
                        return "normal";
                    }
                    return String.valueOf(bytesToInt(data, offset, data.length - offset));
                } else if (type.equals("video_wdr") || type.equals("auto_record") || type.equals("video_motion_det") || type.equals("video_cyclic") || type.equals("video_stamp") || type.equals("video_timelapse") || type.equals("photo_wdr") || type.equals("button_sound") || type.equals("sensor_rotate") || type.equals("back_mirror")) {
                    if (data[offset] == (byte) 0) {
                        return "off";
                    }
                    if (data[offset] == (byte) 1) {
                        return "on";
                    }
                } else if (type.equals("video_audio")) {
                    // Inverted compared with the other switches: 0 reads "on" and 1 reads "off",
                    // matching encodeSetting.
                    if (data[offset] == (byte) 0) {
                        return "on";
                    }
                    if (data[offset] == (byte) 1) {
                        return "off";
                    }
                } else if (type.equals("video_loop_record_duration") || type.equals("video_time_lapse_interval") || type.equals("video_delay_power_off") || type.equals("photo_selftimer") || type.equals("auto_poweroff") || type.equals("auto_screen_poweroff")) {
                    // Seconds are shown as minutes only when they divide by 60: 0 gives "off", 180
                    // gives "3 min", 45 gives "45 sec" and 90 gives "90 sec".
                    int v = bytesToInt(data, offset, data.length - offset);
                    if (v == 0) {
                        return "off";
                    }
                    if (v <= 0 || v % 60 != 0) {
                        return v + " sec";
                    }
                    return (v / 60) + " min";
                } else {
                    if (type.equals("photo_burst")) {
                        int v2 = bytesToInt(data, offset, data.length - offset);
                        // A burst of 1 reads "off"; encodeSetting maps "off" back to 1.
                        if (v2 == 1) {
                            return "off";
                        }
                        return String.valueOf(v2);
                    } else if (type.equals("sensor_sensitivity")) {
                        if (data[offset] == (byte) 0) {
                            return "off";
                        }
                        if (data[offset] == (byte) 1) {
                            return "level1";
                        }
                        if (data[offset] == (byte) 2) {
                            return "level2";
                        }
                        if (data[offset] == (byte) 3) {
                            return "level3";
                        }
                        if (data[offset] == (byte) 4) {
                            return "level4";
                        }
                        return String.valueOf(bytesToInt(data, offset, data.length - offset));
                    } else if (type.equals("video_ev") || type.equals("photo_ev")) {
                        // Signed tenths: 7 gives "+0.7", 0 gives "0.0" and -13 gives "-1.3".
                        if (data[offset] > (byte) 0) {
                            return String.format(Locale.ENGLISH, "+%.1f", new Object[]{Float.valueOf(((float) data[offset]) / 10.0f)});
                        }
                        return String.format(Locale.ENGLISH, "%.1f", new Object[]{Float.valueOf(((float) data[offset]) / 10.0f)});
                    } else if (type.equals("photo_support_resolution")) {
                        // A count byte followed by one byte per entry; for example, [2, 12, 8]
                        // gives "12M;8M;".
                        int count2 = Math.min(data[offset] & 255, data.length - offset - 1);
                        int i2 = 0;
                        str2 = "";
                        while (i2 < count2) {
                            str2 = TextHelper.newBuilderWith(str2).append(bytesToInt(data, offset + 1 + i2, 1)).append("M;").toString();
                            i2++;
                        }
                        return str2;
                    } else if (type.equals("photo_resolution")) {
                        // Index into the list from settings tag 14. An index outside the list
                        // falls through to the raw-text fallback.
                        if (this.photoResolutions != null && data[offset] < this.photoResolutions.length) {
                            return this.photoResolutions[data[offset] & 255];
                        }
                    } else if (type.equals("photo_stamp")) {
                        if (data[offset] == (byte) 0) {
                            return "off";
                        }
                        if (data[offset] == (byte) 1) {
                            return "date/time";
                        }
                        if (data[offset] == (byte) 2) {
                            return "date";
                        }
                    } else if (type.equals("system_support_language")) {
                        // A count byte followed by 16-byte padded codes. Listed codes are
                        // shortened to uppercase forms, and unlisted ones are kept as sent.
                        int count2 = Math.min(data[offset] & 255, (data.length - offset - 1) / 16);
                        str2 = "";
                        for (int i3 = 0; i3 < count2; i3++) {
                            String lang = decodeUtf8(data, offset + 1 + (i3 * 16), 16);
                            if (lang.equalsIgnoreCase("en")) {
                                lang = "EN";
                            } else if (lang.equalsIgnoreCase("ar")) {
                                lang = "AR";
                            } else if (lang.equalsIgnoreCase("bg-BG")) {
                                lang = "BG";
                            } else if (lang.equalsIgnoreCase("ca")) {
                                lang = "CA";
                            } else if (lang.equalsIgnoreCase("cs-CZ")) {
                                lang = "CS";
                            } else if (lang.equalsIgnoreCase("da-DK")) {
                                lang = "DA";
                            } else if (lang.equalsIgnoreCase("de-DE")) {
                                lang = "DE";
                            } else if (lang.equalsIgnoreCase("es-ES")) {
                                lang = "ES";
                            } else if (lang.equalsIgnoreCase("fi-FI")) {
                                lang = "FI";
                            } else if (lang.equalsIgnoreCase("fr-FR")) {
                                lang = "FR";
                            } else if (lang.equalsIgnoreCase("he-IL")) {
                                lang = "HE";
                            } else if (lang.equalsIgnoreCase("hu-HU")) {
                                lang = "HU";
                            } else if (lang.equalsIgnoreCase("id-ID")) {
                                lang = "ID";
                            } else if (lang.equalsIgnoreCase("it-IT")) {
                                lang = "IT";
                            } else if (lang.equalsIgnoreCase("ja-JP")) {
                                lang = "JA";
                            } else if (lang.equalsIgnoreCase("ka-GE")) {
                                lang = "KA";
                            } else if (lang.equalsIgnoreCase("ko-KR")) {
                                lang = "KO";
                            } else if (lang.equalsIgnoreCase("mn-MN")) {
                                lang = "MN";
                            } else if (lang.equalsIgnoreCase("nl-NL")) {
                                lang = "NL";
                            } else if (lang.equalsIgnoreCase("pl-PL")) {
                                lang = "PL";
                            } else if (lang.equalsIgnoreCase("pt-PT")) {
                                lang = "PT";
                            } else if (lang.equalsIgnoreCase("pt-br")) {
                                lang = "BR";
                            } else if (lang.equalsIgnoreCase("ro-RO")) {
                                lang = "RO";
                            } else if (lang.equalsIgnoreCase("ru-RU")) {
                                lang = "RU";
                            } else if (lang.equalsIgnoreCase("sk-SK")) {
                                lang = "SK";
                            } else if (lang.equalsIgnoreCase("sl-SI")) {
                                lang = "SL";
                            } else if (lang.equalsIgnoreCase("sq-AL")) {
                                lang = "SQ";
                            } else if (lang.equalsIgnoreCase("sv-SE")) {
                                lang = "SV";
                            } else if (lang.equalsIgnoreCase("te-IN")) {
                                lang = "TE";
                            } else if (lang.equalsIgnoreCase("th-TH")) {
                                lang = "TH";
                            } else if (lang.equalsIgnoreCase("tr-TR")) {
                                lang = "TR";
                            } else if (lang.equalsIgnoreCase("vi-VN")) {
                                lang = "VI";
                            } else if (lang.equalsIgnoreCase("zh-tw")) {
                                lang = "TC";
                            } else if (lang.equalsIgnoreCase("zh-cn")) {
                                lang = "SC";
                            }
                            str2 = TextHelper.concatThree(str2, lang, ";");
                        }
                        return str2;
                    } else if (type.equals("language")) {
                        if (this.languages != null && data[offset] < this.languages.length) {
                            return this.languages[data[offset] & 255];
                        }
                    } else if (type.equals("camera_clock")) {
                        // Year as 2 little-endian bytes, then month, day, hour, minute and second,
                        // one byte each, in the same order encodeSetting writes them.
                        return String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", new Object[]{Integer.valueOf(bytesToInt(data, offset, 2)), Integer.valueOf(bytesToInt(data, offset + 2, 1)), Integer.valueOf(bytesToInt(data, offset + 3, 1)), Integer.valueOf(bytesToInt(data, offset + 4, 1)), Integer.valueOf(bytesToInt(data, offset + 5, 1)), Integer.valueOf(bytesToInt(data, offset + 6, 1))});
                    } else if (type.equals("timestamp_format")) {
                        if (data[offset] == (byte) 0) {
                            return "YYMMDD";
                        }
                        if (data[offset] == (byte) 1) {
                            return "MMDDYY";
                        }
                        if (data[offset] == (byte) 2) {
                            return "DDMMYY";
                        }
                    } else if (type.equals("battery_level")) {
                        // A second byte of 1 reads "-1" before the level byte is considered.
                        // Otherwise levels 0 to 6 map to the texts below.
                        if (data[offset + 1] == (byte) 1) {
                            return "-1";
                        }
                        if (data[offset] == (byte) 0) {
                            return "25";
                        }
                        if (data[offset] == (byte) 1) {
                            return "50";
                        }
                        if (data[offset] == (byte) 2) {
                            return "75";
                        }
                        if (data[offset] == (byte) 3) {
                            return "100";
                        }
                        if (data[offset] == (byte) 4) {
                            return "-1";
                        }
                        if (data[offset] == (byte) 5) {
                            return "0";
                        }
                        if (data[offset] == (byte) 6) {
                            return "5";
                        }
                    } else if (type.equals("card_status")) {
                        if (data[offset] == (byte) 0) {
                            return "inserted";
                        }
                        if (data[offset] == (byte) 1) {
                            return "removed";
                        }
                        if (data[offset] == (byte) 2) {
                            return "full";
                        }
                        if (data[offset] == (byte) 3) {
                            return "error";
                        }
                        if (data[offset] == (byte) 4) {
                            return "preparing";
                        }
                    } else if (type.equals("camera_total")) {
                        // Card status sits at byte 0, total at bytes 1 to 4 and free at bytes 5 to
                        // 8, each multiplied by 1048576.
                        return String.valueOf(((long) bytesToInt(data, offset + 1, 4)) * 1048576);
                    } else {
                        if (type.equals("camera_free")) {
                            return String.valueOf(((long) bytesToInt(data, offset + 5, 4)) * 1048576);
                        }
                        if (type.equals("light_frequency")) {
                            // The remaining bytes form one number; for example, [50] gives "50Hz".
                            return bytesToInt(data, offset, data.length - offset) + "Hz";
                        }
                        // Unknown values also read "1s1s", so dualMode always ends up as one of
                        // three known values.
                        if (type.equals("dual_mode")) {
                            if (data[offset] == (byte) 0) {
                                return "1s1s";
                            }
                            if (data[offset] == (byte) 1) {
                                return "2s1s";
                            }
                            if (data[offset] == (byte) 2) {
                                return "2s2s";
                            }
                            return "1s1s";
                        } else if (type.equals("pip_style")) {
                            if (data[offset] == (byte) 0) {
                                return "1T1F";
                            }
                            if (data[offset] == (byte) 1) {
                                return "2T2F";
                            }
                        } else if (type.equals("rtmp_status")) {
                            // Two bytes give "type|state"; an unknown type reads "off" and an
                            // unknown state reads "disconnect". For example, [0, 0] gives
                            // "off|disconnect".
                            str = "off";
                            if (data[offset] == (byte) 1) {
                                str = "youtube";
                            } else if (data[offset] == (byte) 2) {
                                str = "easylive";
                            } else if (data[offset] == (byte) 3) {
                                str = "facebook";
                            }
                            if (data[offset + 1] == (byte) 1) {
                                str2 = "connecting";
                            } else if (data[offset + 1] == (byte) 2) {
                                str2 = "connected";
                            } else if (data[offset + 1] == (byte) 3) {
                                str2 = "reconnecting";
                            } else if (data[offset + 1] == (byte) 4) {
                                str2 = "streaming_fail";
                            } else {
                                str2 = "disconnect";
                            }
                            return String.format(Locale.ENGLISH, "%s|%s", new Object[]{str, str2});
                        } else if (type.equals("bonjour_discovery_name") || type.equals("p2p_domain_otus") || type.equals("p2p_domain_otus_china")) {
                            // A one-byte length followed by that many text bytes, clamped by
                            // decodeField.
                            return decodeField(data, offset + 1, bytesToInt(data, offset, 1));
                        } else {
                            if (type.equals("video_support_cyclic")) {
                                // A count byte followed by 2-byte durations in seconds, each
                                // passed through appendBuilderValue for
                                // video_loop_record_duration.
                                int count2 = Math.min(data[offset] & 255, (data.length - offset - 1) / 2);
                                str2 = "";
                                for (int i4 = 0; i4 < count2; i4++) {
                                    str2 = TextHelper.appendBuilderValue(this, "video_loop_record_duration", bytesToInt(data, offset + 1 + (i4 * 2), 2), TextHelper.newBuilderWith(str2), ";");
                                }
                                return str2;
                            } else if (type.equals("wifi_mode")) {
                                if (data[offset] == (byte) 0) {
                                    return "off";
                                }
                                if (data[offset] == (byte) 1) {
                                    return "ap";
                                }
                                if (data[offset] == (byte) 2) {
                                    return "station";
                                }
                            } else if (type.equals("wifi_station_ssid") || type.equals("wifi_station_password")) {
                                // The extended format is length-prefixed. The older one is a fixed
                                // 16-byte padded field.
                                if (this.extendedFormat) {
                                    return decodeField(data, offset + 1, bytesToInt(data, offset, 1));
                                }
                                return decodeField(data, offset, 16);
                            } else if (type.equals("p2p_uid")) {
                                // Byte 0 is skipped, byte 1 is the length, and the text follows.
                                return decodeField(data, offset + 2, bytesToInt(data, offset + 1, 1));
                            } else {
                                if (type.equals("p2p_status")) {
                                    // Same "type|state" shape as rtmp_status, with "connect_fail"
                                    // as state 4.
                                    str = "off";
                                    if (data[offset] == 1) {
                                        str = "otus";
                                    }
                                    if (data[offset + 1] == 1) {
                                        str2 = "connecting";
                                    } else if (data[offset + 1] == 2) {
                                        str2 = "connected";
                                    } else if (data[offset + 1] == 3) {
                                        str2 = "reconnecting";
                                    } else if (data[offset + 1] == 4) {
                                        str2 = "connect_fail";
                                    } else {
                                        str2 = "disconnect";
                                    }
                                    return String.format(Locale.ENGLISH, "%s|%s", new Object[]{str, str2});
                                } else if (type.equals("stitching_mode")) {
                                    if (data[offset] == (byte) 0) {
                                        return "normal";
                                    }
                                    if (data[offset] == (byte) 1) {
                                        return "short";
                                    }
                                } else if (type.equals("push_notification")) {
                                    // A platform byte, then length-prefixed token and message,
                                    // plus an optional length-prefixed third field. For example,
                                    // [2, 3, 'a', 'b', 'c', 1, 'x'] gives "android_google|abc|x".
                                    // An unknown platform byte falls through to the raw-text
                                    // fallback.
                                    str = null;
                                    if (data[offset] == (byte) 0) {
                                        str = "ios_product";
                                    } else {
                                        if (data[offset] == (byte) 1) {
                                            str = "ios_development";
                                        } else if (data[offset] != (byte) 2) {
                                            if (data[offset] == (byte) 3) {
                                                str = "android_baidu";
                                            }
                                        } else {
                                            str = "android_google";
                                        }
                                    }
                                    if (str != null) {
                                        // Length-prefixed fields follow the platform byte
                                        int v = offset + 1 < data.length ? bytesToInt(data, offset + 1, 1) : 0;
                                        StringBuilder builder = TextHelper.newBuilderWithTwo(str, "|");
                                        str = builder.append(decodeField(data, offset + 2, v)).toString();
                                        int v2 = offset + 2 + v < data.length ? bytesToInt(data, offset + 2 + v, 1) : 0;
                                        builder = TextHelper.newBuilderWithTwo(str, "|");
                                        int start = offset + 3 + v;
                                        str = builder.append(decodeField(data, start, v2)).toString();
                                        int end = start + v2;
                                        if (end < data.length) {
                                            int v3 = bytesToInt(data, end, 1);
                                            str = TextHelper.newBuilderWithTwo(str, "|").append(decodeField(data, offset + 4 + v + v2, v3)).toString();
                                        }
                                        return str;
                                    }
                                } else if (type.equals("device_location")) {
                                    if (data[offset] == 0) {
                                        return "global";
                                    }
                                    if (data[offset] == 1) {
                                        return "china";
                                    }
                                } else if (type.equals("back_video_resolution")) {
                                    if (this.backVideoResolutions != null && data[offset] < this.backVideoResolutions.length) {
                                        return this.backVideoResolutions[data[offset] & 255];
                                    }
                                } else if (type.equals("video_fps")) {
                                    // The remaining bytes form one number; for example, [30] gives
                                    // "30 fps".
                                    return bytesToInt(data, offset, data.length - offset) + " fps";
                                } else {
                                    if (type.equals("volume")) {
                                        if (this.volumes != null && data[offset] < this.volumes.length) {
                                            return this.volumes[data[offset] & 255];
                                        }
                                    } else if (type.equals("video_support_fps")) {
                                        int count2 = Math.min(data[offset] & 255, data.length - offset - 1);
                                        str2 = "";
                                        for (int i5 = 0; i5 < count2; i5++) {
                                            str2 = TextHelper.newBuilderWith(str2).append(bytesToInt(data, offset + 1 + i5, 1)).append(" fps;").toString();
                                        }
                                        return str2;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Unknown types are logged and returned as raw trimmed text.
            FNLog.i(result, "undefine: " + type);
            return decodeUtf8(data, offset, data.length - offset);
        }
        return decodeUtf8(data, offset, data.length - offset);
    }

    private String decodeField(byte[] data, int start, int length) {
        // Out-of-range requests are clamped rather than thrown; for example, 10 bytes with start 4
        // and length 20 give the 6 bytes that exist.
        if (start < 0 || start > data.length) {
            return "";
        }
        return decodeUtf8(data, start, Math.max(0, Math.min(length, data.length - start)));
    }

    /** Makes sure the camera's bonjour discovery name matches its gateway MAC and Wi-Fi SSID. */
    public final HashMap<String, Object> updateBonjourName(HashMap<String, Object> result, int index) {
        // Firmware below 97 has no discovery name, and -2 is returned. Values missing from the
        // given map are read from the camera.
        if (this.firmwareVersion < 97) {
            return makeResult(-2, new Object[0]);
        }
        Object objwifi;
        if (result.get("wifi_mode") != null) {
            objwifi = result.get("wifi_mode");
        } else {
            objwifi = fetchValue("wifi_mode", index).get("param");
        }
        Object ssid;
        if (result.get("wifi_ssid") != null) {
            ssid = result.get("wifi_ssid");
        } else {
            ssid = fetchValue("wifi_ssid", index).get("param");
        }
        Object bname;
        if (result.get("bonjour_discovery_name") != null) {
            bname = result.get("bonjour_discovery_name");
        } else {
            bname = fetchValue("bonjour_discovery_name", index).get("param");
        }
        // Only in ap mode, and only when SSID, current name and gateway MAC are all known, is the
        // name checked. The expected name is a fixed prefix, the gateway MAC and the SSID joined
        // by underscores.
        if (objwifi != null && objwifi.equals("ap") && ssid != null && bname != null) {
            String gatewaymac = this.wifiManager.getGatewayMac();
            if (gatewaymac != null) {
                String name = "OtusBonjour_" + gatewaymac + "_" + ssid;
                if (!bname.equals(name)) {
                    // The name is written only when it differs. Either way the result carries the
                    // name in effect.
                    HashMap<String, Object> nameMap = sendParamValue("bonjour_discovery_name", name, index);
                    if (!nameMap.get("errorCode").equals(0)) {
                        return nameMap;
                    }
                    return makeResult(0, "type", "bonjour_discovery_name", "param", name);
                }
            }
        }
        return makeResult(0, "type", "bonjour_discovery_name", "param", bname);
    }


    public final HashMap<String, Object> parseSettings(boolean includeSupport, int timeout) {
        // Reads the settings block (command 4, method 3) as tag-length-value entries after the
        // status byte. With includeSupport true it also stores the support lists and keeps the
        // durations as separate keys; with false it folds them into the switch keys and applies
        // the pip pin.
        Integer success = 0;
        HashMap<String, Object> map = makeResult(0);
        HashMap<String, Object> pipResult = null;
        OtusCommand response = sendCommand(4, null, 3, timeout);

        if (response.errorCode != 0)
            return response.toMap();

        byte[] payload = response.payload;
        int errorCode = statusToErrorCode(payload[0]);
        if (errorCode != 0)
            return makeResult(errorCode);

        // payload[0] 為狀態，其後依序為 [tag][len][data]
        int index = 1;
        int tagCount = 0;
        // The loop stops once fewer than two bytes remain or a length overruns the payload; for
        // example, [0, 3, 1, 1] yields tag 3 with data [1], giving video_wdr "on".
        while (index + 1 < payload.length) {
            byte tag = payload[index];
            int length = payload[index + 1] & 0xff;
            if (length > payload.length - index - 2)
                break;
            byte[] data = new byte[length];
            System.arraycopy(payload, index + 2, data, 0, length);
            index += length + 2;

            String value;
            switch (tag) {
                case 0:
                    // The pip style is fetched at most once per call and shared by tags 0 and 13.
                    if (!includeSupport && pipEnabled) {
                        if (pipResult == null) {
                            pipResult = fetchValue("pip_style", timeout);
                            if (!pipResult.get("errorCode").equals(success))
                                return pipResult;
                        }
                        if (pipResult.get("param").equals("2T2F")) {
                            map.put("video_fisheye_mode", "normal");
                            break;
                        }
                    }
                    // isReadFromFw true changes only the four Wi-Fi credential keys, which come
                    // back as raw text.
                    value = decodeValue("video_fisheye_mode", data, 0, true);
                    if (value != null)
                        map.put("video_fisheye_mode", value);
                    break;

                case 1:
                    if (includeSupport) {
                        value = decodeValue("video_support_resolution", data, 0, true);
                        if (value != null) {
                            // The split list is what fetchOption offers for video_resolution.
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
                            // Tag 8 arriving before tag 7 makes the merged view impossible, so the
                            // whole parse fails with -6.
                            if (cyclic == null)
                                return makeResult(-6);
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
                    // The support tags (1, 14, 24, 31, 36, 54) are read only when includeSupport
                    // is true, so a merged read leaves the stored lists untouched.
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
                    // wifi is filled when the second of tags 22 and 23 arrives, so it is built
                    // whichever comes first.
                    String ssid = decodeValue("wifi_ssid", data, 0, true);
                    if (ssid != null) {
                        map.put("wifi_ssid", ssid);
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
                    // Light frequency is taken only from firmware 81 on.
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
                    this.limitsReceived = true;
                    // The capability tags are read as whole little-endian numbers of their own
                    // length and change no map entry.
                    firstLimit = bytesToInt(data, 0, length);
                    break;

                case 34:
                    this.limitsReceived = true;
                    photoFisheyeMask = bytesToInt(data, 0, length);
                    break;

                case 35:
                    frameLimit = bytesToInt(data, 0, length);
                    break;

                case 36:
                    if (includeSupport && (value = decodeValue("video_support_cyclic", data, 0, true)) != null) {
                        modes = value.split(";");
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
                    // The text is kept for connect, which reports it as fw_ver.
                    cachedValue = decodeUtf8(data, 0, length);
                    break;

                case 49:
                    // Only the presence of tag 49 matters; it makes queryMode handle the stream
                    // keys on any firmware.
                    map.put("rtmp_status", "");
                    break;

                case 50:
                    value = decodeValue("video_fps", data, 0, true);
                    if (value != null)
                        map.put("video_fps", value);
                    break;

                case 51:
                    // The fixed list is set before decoding because decodeValue looks the byte up
                    // in it.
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
                        captureModes = value.split(";");
                        map.put("video_support_fps", value);
                    }
                    break;

                default:
                    // Tags without a case, such as 40, 41 and 46, are skipped; their bytes are
                    // only logged.
                    break;
            }

            tagCount++;
            FNLog.d("FNOtusControl", "tagID" + tagCount + ": " + (tag & 0xff) + ", tagData" + tagCount + ": "
                    + Arrays.toString(data));
        }
        return map;
    }

    public final void dispatchNotification(int flag, HashMap<String, Object> extra) {
        // Nothing is delivered before connect fully succeeds.
        if (connected2) {
            OnRemoteCameraListener current = listener;
            if (current != null) {
                // All other events are handed over without waiting.
                if (flag != 34 && flag != 59) {
                    current.onNotification(flag, extra == null ? new HashMap<>() : extra);
                } else {
                    // 這兩個通知需等待上層確認，最多等 15 秒
                    WaitLatch latch = recordTimer = new WaitLatch();
                    listener.onNotification(flag, extra == null ? new HashMap<>() : extra);
                    // The wait is ended by handleNotification(34 or 59) or by restart. recordTimer
                    // is cleared afterwards so that code 10 notifications pass again.
                    latch.waitFor(15000L);
                    recordTimer = null;
                }
            }
        }
    }

    // 將 firmware 回傳的狀態碼轉為錯誤碼
    public final int statusToErrorCode(byte status) {
        // Status bytes 0 and 0x0C both mean success. 5 and 6 share -12, 7 and 0x0B share -14, 0x0E
        // and 0x10 share -13, and every unlisted byte gives -1.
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


	
	// Turns a setting name and its text value into the bytes the camera expects; null if unknown.
	public final byte[] encodeSetting(String req, String data) {
		// Parse failures are caught into e, and the method then reaches the logged null return at
		// the bottom; callers treat null as "cannot encode".
		NumberFormatException e;
		if(req.equals("mode")){
			if(data==null)
				return null;
			// "video_timelapse" and "photo_selftimer" select values 1 and 3, which decodeValue
			// shows again as "video" and "photo".
			if(data.equals("video"))
				return new byte [] {0};				
			else if(data.equals("video_timelapse"))
				return new byte [] {1};
			else if(data.equals("photo"))
				return new byte [] {2};
			else if(data.equals("photo_selftimer"))
				return new byte [] {3};
		}
		else if(req.equals("video_fisheye_mode") || req.equals("photo_fisheye_mode")){
			if(data==null)
				return null;
			if(data.equals("single_fisheye"))
				return new byte [] {0};
			else if(data.equals("360_all"))
				return new byte [] {1};
			else if(data.equals(dualMode.equals("2s1s")?"full_dewarp":"half_dewarp"))
				return new byte [] {2};
			else if(data.equals("2in1"))
				return new byte [] {3};
			else if(data.equals("p360_half"))
				return new byte [] {4};
			else if(data.equals("p180_all"))
				return new byte [] {5};
			else if(data.equals("p180_one"))
				return new byte [] {6};
			else if(data.equals("normal"))
				return new byte [] {7};
			else if(data.equals("3in1"))
				return new byte [] {8};
			else if(data.equals("4in1"))
				return new byte [] {9};
			else if(data.equals("1r"))
				return new byte [] {10};
			else if(data.equals("1o"))
				return new byte [] {11};
			else if(data.equals("full_dewarp"))
				return new byte [] {12};
			else if(data.equals("180_front"))
				return new byte [] {13};
			else if(data.equals("180_back"))
				return new byte [] {14};
			else if(data.equals("car_mode"))
				return new byte [] {15};
		}
		else if(req.equals("video_resolution")) {
			if(data!=null) {
				// Width and height each become 2 little-endian bytes; for example, "1920x1080"
				// gives [0x80, 0x07, 0x38, 0x04].
				String [] items = data.split("x");
				if(items.length==2) {
					try{
						byte [] buff = new byte[4];
						System.arraycopy(intToBytes(Integer.parseInt(items[0]), 2), 0, buff, 0, 2);
						System.arraycopy(intToBytes(Integer.parseInt(items[1]), 2), 0, buff, 2, 2);
						return buff;
					}
					catch(NumberFormatException ex) {
						e = ex;
					}
				}
			}
		}
		else if(req.equals("video_wdr") || req.equals("auto_record") || req.equals("video_motion_det") || 
				req.equals("video_cyclic") || req.equals("video_stamp") || req.equals("video_timelapse") || 
				req.equals("photo_wdr") || req.equals("button_sound")  || req.equals("sensor_rotate")  || req.equals("back_mirror")) {
			if(data==null)
				return null;
			// Only "off" and "on" encode; other texts end in null.
			if(data.equals("off"))
				return new byte [] {0};
			else if(data.equals("on"))
				return new byte [] {1};
		}	 
		else if(req.equals("video_audio")) {
			if(data==null)
				return null;
			// Inverted, matching decodeValue: "on" gives 0 and "off" gives 1.
			if(data.equals("on"))
				return new byte [] {0};
			else if(data.equals("off"))
				return new byte [] {1};
		}
		else if(req.equals("video_quality") || req.equals("video_delay_power_off") || 
				req.equals("sensor_sensitivity") || req.equals("photo_burst") || 
				req.equals("photo_quality") || req.equals("photo_selftimer")) {
			try {
				if(data!=null) {
					String orginal = data;
					// Named values are first turned into numbers, then "off", "sec", "min" or a
					// plain number is encoded into one byte. For example, "fine" gives [50],
					// "level2" gives [2] and "10 sec" gives [10].
					if(req.equals("photo_quality")) {
						if(orginal.equals("normal")) {
							orginal = "70";
						}
						else if(orginal.equals("fine")) {
							orginal = "50";
						}
						else if(orginal.equals("super fine")) {
							orginal = "30";
						}
					}
					else if( req.equals("sensor_sensitivity")) {
						if(orginal.equals("off")) {
							orginal = "0";
						}
						else if(orginal.equals("level1")) {
							orginal = "1";
						}
						else if(orginal.equals("level2")) {
							orginal = "2";
						}
						else if(orginal.equals("level3")) {
							orginal = "3";
						}
						else if(orginal.equals("level4")) {
							orginal = "4";
						}						
					}
					// For photo_burst, "off" means a count of 1, matching decodeValue.
					if(req.equals("photo_burst") && orginal.equals("off"))
						return intToBytes(1, 1);
					else if(orginal.equals("off"))
						return intToBytes(0, 1);
					else if(orginal.contains("sec"))
						return intToBytes(Integer.parseInt(orginal.replace("sec", "").replace(" ", "")), 1);
					else if(orginal.contains("min"))
						return intToBytes(Integer.parseInt(orginal.replace("min", "").replace(" ", ""))*60, 1);
					else
						return intToBytes(Integer.parseInt(orginal), 1);
				}
			}
			catch(NumberFormatException ex) {
				e = ex;
			}
		}		
		else if(req.equals("video_loop_record_duration") || req.equals("auto_poweroff") || req.equals("auto_screen_poweroff")) {
			try {
				if(data!=null) {
					// Two bytes: "3 min" gives 180, sent as [180, 0], and "off" gives [0, 0].
					if(data.equals("off"))
						return intToBytes(0, 2);
					else if(data.contains("sec"))
						return intToBytes(Integer.parseInt(data.replace("sec", "").replace(" ", "")), 2);
					else if(data.contains("min"))
						return intToBytes(Integer.parseInt(data.replace("min", "").replace(" ", ""))*60, 2);
					else
						return intToBytes(Integer.parseInt(data), 2);
				}
			}
			catch(NumberFormatException ex) {
				e = ex;
			}
		}
		else if(req.equals("video_time_lapse_interval")) {
			try {
				if(data!=null) {
					// Same text rules as the durations above, but 4 bytes: "1 min" gives [60, 0,
					// 0, 0].
					if(data.equals("off"))
						return intToBytes(0, 4);
					else if(data.contains("sec"))
						return intToBytes(Integer.parseInt(data.replace("sec", "").replace(" ", "")), 4);
					else if(data.contains("min"))
						return intToBytes(Integer.parseInt(data.replace("min", "").replace(" ", ""))*60, 4);
					else
						return intToBytes(Integer.parseInt(data), 4);
				}
			}
			catch(NumberFormatException ex) {
				e = ex;
			}
		}
		else if(req.equals("video_ev") || req.equals("photo_ev")) {
			try {
				if(data!=null) {
					// The text is a number of steps in tenths: "2.0" gives [20] and "-1.0" gives
					// [-10].
					return new byte [] {(byte)(Float.parseFloat(data)*10)};
				}
			}
			catch(NumberFormatException ex) {
				e = ex;
			}
		}
		else if(req.equals("photo_resolution")) {
			// The byte is the index of the matching name in photoResolutions; an unknown name ends
			// in null.
			if(photoResolutions!=null)
				for(int a=0;a<photoResolutions.length;a++) 
					if(photoResolutions[a].equals(data)) {
						return new byte [] {(byte)a};
					}
		}
		else if(req.equals("photo_stamp")) {
			if(data==null)
				return null;			
			if(data.equals("off"))
				return new byte [] {0};
			else if(data.equals("date/time"))
				return new byte [] {1};
			else if(data.equals("date"))
				return new byte [] {2};
		}
		else if(req.equals("language")) {
			if(languages!=null)
				for(int a=0;a<languages.length;a++) {
					if(languages[a].equals(data)) {
						return new byte [] {(byte)a};	
					}					
				}
		}
		else if(req.equals("camera_clock")) {
			if(data!=null) {
				try {
					// The text must match "yyyy-MM-dd HH:mm:ss". Calendar months start at 0, hence
					// the +1 so that the byte matches what decodeValue reads.
					SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
					Calendar cal = Calendar.getInstance();
					cal.setTime(formater.parse(data));					
					byte [] buff = new byte[7];
					System.arraycopy(intToBytes(cal.get(Calendar.YEAR), 2), 0, buff, 0, 2);
					buff[2] = (byte)(cal.get(Calendar.MONTH)+1);
					buff[3] = (byte)cal.get(Calendar.DATE);
					buff[4] = (byte)cal.get(Calendar.HOUR_OF_DAY);
					buff[5] = (byte)cal.get(Calendar.MINUTE);
					buff[6] = (byte)cal.get(Calendar.SECOND);
					return buff;
				}
				catch (ParseException e1) {
					e1.printStackTrace();
				}
			}			
		}
		else if(req.equals("wifi_ssid") || req.equals("wifi_password")) {
			if(data!=null) {
				// Fixed 16 bytes, zero-padded or truncated.
				return encodeFixed(data, 16);
			}
		}
		else if( req.equals("wifi_station_ssid") || req.equals("wifi_station_password")) {
			if(data!=null) {
				// The extended form is a length byte followed by the UTF-8 text, so "ab" gives [2,
				// 'a', 'b']. Otherwise a fixed 16-byte field is used.
				if(extendedFormat) {
					byte [] utf8 = encodeUtf8(data);
					byte [] buff = new byte[utf8.length+1];
					System.arraycopy(utf8, 0, buff, 1, utf8.length);
					buff[0] = (byte)utf8.length;
					return buff;
				}
				else {
					return encodeFixed(data, 16);
				}
			}
		}
		else if(req.equals("light_frequency")) {
			if(data==null)
				return null;
			if(data.equals("50Hz"))
				return new byte [] {50};
			else if(data.equals("60Hz"))
				return new byte [] {60};
		}
		else if(req.equals("rtmp_stream_id")) {
			if(data!=null) {
				// Fixed 60 bytes, zero-padded or truncated.
				return encodeFixed(data, 60);
			}
		}
		else if(req.equals("pip_style")) {
			if(data==null)
				return null;
			// Four bytes whose third byte distinguishes the two styles.
			if(data.equals("1T1F"))
				return new byte [] {1,0,0,0};
			else if(data.equals("2T2F"))
				return new byte [] {1,0,1,0};			
		}

		else if(req.equals("rtmp_stream_id_youtube"))
		{
			// A target byte (1 here, 3 and 2 in the two branches below), a length, then the text.
			// "abc" gives [1, 3, 'a', 'b', 'c'], or [1, 3, 0, 'a', 'b', 'c'] with the two-byte
			// length of altRtmpProtocol.
			if (data!= null){
				byte [] utf8;
				utf8 = encodeUtf8(data);
				byte [] buff;
				if(altRtmpProtocol) {
					buff = new byte[utf8.length+3];
					buff[0] = 1;
					byte []buf = intToBytes(utf8.length, 2);
					System.arraycopy(buf, 0, buff, 1, buf.length);
					System.arraycopy(utf8, 0, buff, 3, utf8.length);
				}
				else {
					buff = new byte[utf8.length+2];
					buff[0] = 1;
					buff[1] = (byte)utf8.length;
					System.arraycopy(utf8, 0, buff, 2, utf8.length);
				}
				return buff;
			}
		}
		else if(req.equals("rtmp_stream_id_facebook"))
		{
			if (data!= null){
				byte [] utf8;
				utf8 = encodeUtf8(data);
				byte [] buff;
				if(altRtmpProtocol) {
					buff = new byte[utf8.length+3];
					buff[0] = 3;
					byte []buf = intToBytes(utf8.length, 2);
					System.arraycopy(buf, 0, buff, 1, buf.length);
					System.arraycopy(utf8, 0, buff, 3, utf8.length);
				}
				else {
					buff = new byte[utf8.length+2];
					buff[0] = 3;
					buff[1] = (byte)utf8.length;
					System.arraycopy(utf8, 0, buff, 2, utf8.length);
				}
				return buff;
			}
		}
		else if(req.equals("rtmp_stream_id_easylive"))
		{
			if (data!= null)
			{
				byte [] utf8;
				utf8 = encodeUtf8(data);
				byte [] buff;
				if(altRtmpProtocol) {
					buff = new byte[utf8.length+3];
					buff[0] = 2;
					byte []buf = intToBytes(utf8.length, 2);
					System.arraycopy(buf, 0, buff, 1, buf.length);
					System.arraycopy(utf8, 0, buff, 3, utf8.length);
				}
				else {
					buff = new byte[utf8.length+2];
					buff[0] = 2;
					buff[1] = (byte)utf8.length;
					System.arraycopy(utf8, 0, buff, 2, utf8.length);
				}
				return buff;
			}
		}
		else if(req.equals("rtmp_enable"))
		{
			// Only "off" has a payload ([1]). "on" is sent as a request without payload, so it is
			// not encoded here.
			if(data==null)
				return null;
			if(data.equals("off"))
				return new byte [] {1};
		}
		else if(req.equals("wifi_mode"))
		{
			if(data==null)
				return null;
			if(data.equals("ap"))
				return new byte [] {1};
			else if(data.equals("station"))
				return new byte [] {2};
		}
		else if(req.equals("bonjour_discovery_name"))
		{
			// A length byte followed by the UTF-8 text.
			if (data!= null) {
				byte [] utf8;
				utf8 = encodeUtf8(data);
				byte [] buff = new byte[utf8.length+1];
				buff[0] = (byte)utf8.length;
				System.arraycopy(utf8, 0, buff, 1, utf8.length);
				return buff;
			}
		}
		else if(req.equals("p2p_enable"))
		{
			if(data==null)
				return null;
			if(data.equals("off"))
				return new byte [] {1};
		}
		else if(req.equals("p2p_uid"))
		{
			// A leading 1, a length byte, then the UTF-8 text.
			if (data!= null) {
				byte [] utf8;
				utf8 = encodeUtf8(data);
				byte [] buff = new byte[utf8.length+2];
				buff[0] = 1;
				buff[1] = (byte) utf8.length;
				System.arraycopy(utf8, 0, buff, 2, utf8.length);
				return buff;
			}
		}
		else if(req.equals("stitching_mode"))
		{
			if(data==null)
				return null;
			if(data.equals("normal"))
				return new byte [] {0};
			else if(data.equals("short"))
				return new byte [] {1};
		}
		else if (req.equals("push_notification")) {
			if (data != null) {
				// Layout: a platform byte, a token length and token, a message length and message,
				// and, when a fourth part exists, its length and bytes. For example,
				// "android_google|tok|msg" gives [2, 3, 't', 'o', 'k', 3, 'm', 's', 'g'].
				String[] PNSegments = data.split("\\|");
				if(PNSegments.length >= 3){ // expected format: {platform}|{deviceToken}|{message}|{optional json string}
					byte[] sendData, deviceToken, message, jsonString = null;
					byte platform = 0;
					String strPlatform = PNSegments[0];
					switch (strPlatform) { // {platform}: a string, can be one of ios_development, ios_product, android_google and android_baidu.
						case "ios_product":
							platform = 0;
							break;
						case "ios_development":
							platform = 1;
							break;
						case "android_google":
							platform = 2;
							break;
						case "android_baidu":
							platform = 3;
							break;
						default:
							return null;
					}

					deviceToken = encodeUtf8(PNSegments[1]); // {deviceToken}: string
					message = encodeUtf8(PNSegments[2]); // {message}: string

					boolean hasJsonString = PNSegments.length >= 4; // Check if it has json string.
					if (hasJsonString) {
						jsonString = encodeUtf8(PNSegments[3]); // {optional json string} : string
					} else {
						jsonString = new byte[0];
					}

					sendData = new byte[deviceToken.length + message.length + 3 + (hasJsonString ? jsonString.length + 1 : 0)];
					sendData[0] = platform;
					sendData[1] = (byte)deviceToken.length;
					System.arraycopy(deviceToken, 0, sendData, 2, deviceToken.length);
					sendData[deviceToken.length + 2] = (byte)message.length;
					System.arraycopy(message, 0, sendData, deviceToken.length + 3, message.length);
					if (hasJsonString) {
						sendData[deviceToken.length + 3 + message.length] = (byte)jsonString.length;
						System.arraycopy(jsonString, 0, sendData, deviceToken.length + 4 + message.length, jsonString.length);
					}
					return sendData;
				}
			}
		}
		else if(req.equals("device_location")) {
			if(data==null)
				return null;
			if(data.equals("global"))
				return new byte [] {0};
			else if(data.equals("china"))
				return new byte [] {1};
		}
		else if(req.equals("p2p_password"))
		{
			if (data!= null) {
				byte [] utf8;
				utf8 = encodeUtf8(data);
				byte [] buff = new byte[utf8.length+1];
				buff[0] = (byte) utf8.length;
				System.arraycopy(utf8, 0, buff, 1, utf8.length);
				return buff;
			}
		}
		else if(req.equals("video_fps")) {
			try {
				// " fps" is stripped before parsing, so "30 fps" gives [30].
				if(data!=null) 
					return new byte [] {(byte)Integer.parseInt(data.replaceAll(" fps", ""))};
			}
			catch(NumberFormatException ex) {
				e = ex;
			}
		}
		else if(req.equals("back_video_resolution")) {
			if(backVideoResolutions!=null)
				for(int a=0;a<backVideoResolutions.length;a++) 
					if(backVideoResolutions[a].equals(data)) {
						return new byte [] {(byte)a};
					}
		}
		else if(req.equals("volume")) {
			if(volumes!=null)
				for(int a=0;a<volumes.length;a++) 
					if(volumes[a].equals(data)) {
						return new byte [] {(byte)a};
					}
		}
		// Every unmatched type or value ends here with a log line and null.
		FNLog.c("FNOtusControl", "undefine: "+req);
		
		return null;
	}
	
	
	/**
	 * One protocol frame: two little-endian length bytes counting everything after them, a 4-byte
	 * system ID, socket ID, type and command ID bytes, the payload, and a 4-byte end ID. As a
	 * CommandResult it also carries an error code, so transport failures travel in the same
	 * object.
	 */
	public class OtusCommand extends CommandResult {

		/**
		 * Frame length after the two length bytes: payload length plus 11.
		 */
		public int length;
		public byte [] systemID;
		public byte socketID;
		public byte type;
		public byte commandID;
		public byte [] payload;
		public byte [] endID;
		public byte [] bytes; 
		public byte [] tail;
		
		/**
		 * Builds an outgoing frame; a null payload becomes empty.
		 */
		public OtusCommand(byte [] systemID, byte socketID, byte type, byte commandID, byte []payload, byte [] endID) {
			super(0, new Object[0]);
			
			this.systemID = systemID;
			this.socketID = socketID;
			this.type = type;
			this.commandID = commandID;
			if(payload==null)
				payload = new byte [0];
			this.payload = payload;
			this.endID = endID;
			
			// frame length without the two length bytes themselves
			length = payload.length+11;
			
			// For example, a 3-byte payload gives length 14 and a 16-byte frame, with the payload
			// at bytes 9 to 11 and the end ID at 12 to 15.
			bytes = new byte [length+2];
			
			byte [] buff = intToBytes(length, 2);
			
			System.arraycopy(buff, 0, bytes, 0, buff.length);
			System.arraycopy(systemID, 0, bytes, 2, systemID.length);
			bytes[6] = socketID;
			bytes[7] = type;
			bytes[8] = commandID;
			if(payload.length>0)
				System.arraycopy(payload, 0, bytes, 9, payload.length);
			System.arraycopy(endID, 0, bytes, bytes.length-4, endID.length);
		}

		/**
		 * Parses one frame of total bytes starting at offset. A length field below 11 or beyond
		 * the bytes given throws IllegalArgumentException.
		 */
		public OtusCommand(byte [] bytes, int offset, int total){
			super(0, new Object[0]);
			
			this.bytes = new byte [total];
			System.arraycopy(bytes, offset, this.bytes, 0, total);			
			
			length = bytesToInt(this.bytes, 0, 2);
			
			if(length<11 || total-2<length) {
				throw new IllegalArgumentException("byte data can't translate to  otus command");	
			}
			else if(total-2>length) {
				// bytes after this frame are kept as the tail
				tail = new byte [total-2-length];
				System.arraycopy(bytes, offset+2+length, tail, 0, tail.length);
				
				this.bytes = new byte [length+2];
				System.arraycopy(bytes, offset, this.bytes, 0, this.bytes.length);
			}
			
			// Fields are read from fixed positions, the end ID being the last 4 bytes of the
			// trimmed frame.
			systemID = new byte [4];
			System.arraycopy(this.bytes, 2, systemID, 0, systemID.length);
			
			socketID = this.bytes[6];
			type = this.bytes[7];
			commandID = this.bytes[8];
			payload = new byte [length-11];
			if(length-11>0)
				System.arraycopy(this.bytes, 9, payload, 0, payload.length);
			endID = new byte [4];
			System.arraycopy(this.bytes, length-2, endID, 0, endID.length);
		}
		

		/**
		 * Wraps an executor result. Frame fields are copied only when it succeeded and is itself a
		 * frame, so a failed result keeps only its error code and a null payload.
		 */
		public OtusCommand(CommandResult result) {
			super(result);
			if(result.errorCode==0 && result instanceof OtusCommand) {
				OtusCommand cmd = (OtusCommand)result;
				bytes = cmd.bytes;
				systemID = cmd.systemID;
				socketID = cmd.socketID;
				type = cmd.type;
				commandID = cmd.commandID;
				payload = cmd.payload;
				endID = cmd.endID;
				length = cmd.length;
			}
		}

		/**
		 * Carries only an error code, used for local refusals such as -3 and -26.
		 */
		public OtusCommand(int errorCode, Object ... params) {
			super(errorCode, params);
		}


		@Override
		public byte[] getParamBytes() {
			// The complete encoded frame, including the length bytes.
			return bytes;
		}
		
		@Override
		public String toString() {
			// Describes frame fields when raw bytes exist; error-only results use the
			// CommandResult text.
			if(bytes!=null) {
				return new StringBuilder("length: ")
				.append(length)
				.append(", systemID: ")
				.append(decodeUtf8(systemID, 0, systemID.length))
				.append(", socketID: ")
				.append(0xff&socketID)
				.append(", type: ")
				.append(0xff&type)
				.append(", commandID: ")
				.append(0xff&commandID)
				.append(", endID: ")
				.append(decodeUtf8(endID, 0, endID.length))
				.append(", sourceByte: ")
				.append(Arrays.toString(bytes))
				.toString();
			}
			return super.toString();
		}
	}
}
