/*
 * Drives an OtusControl through a PacketReceiver with hand-built frames, with no socket or camera.
 * Each test first feeds the hello frame, which fills the session id, system id and end id that
 * later frames and requests reuse, so hello() has to run before anything else. Reply frames are
 * checked through a stub CommandExecutor set as control.transport, notifications through a
 * listener that records codes, and burst results through control.burstWait.
 */
package com.zenlavik.camera.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlavik.camera.PacketReceiver;
import com.zenlavik.command.CommandExecutor;
import com.zenlavik.command.CommandResult;
import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.fncamera.OnRemoteCameraListener;
import com.zenlavik.util.SocketClient;
import com.zenlavik.util.TraceLogger;
import com.zenlavik.util.WaitLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The SDK's own rules for frames, notifications and the settings reply, without a camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OtusControlTest {
    /**
     * Hello copies these into recvBuffer and modelBytes, which the tests then compare byte for
     * byte.
     */
    static final byte[] SYSTEM_ID = "SYS1".getBytes();
    static final byte[] END_ID = "0015".getBytes();

    OtusControl control;
    PacketReceiver receiver;
    final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() {
        TraceLogger.init(RuntimeEnvironment.getApplication());
        control = new OtusControl(RuntimeEnvironment.getApplication(), new RequestState(), TraceLogger.getInstance().createWriter("otus"));
        receiver = new PacketReceiver(control);
    }

    /**
     * Builds the wire bytes of a frame with session byte 7 and the given type, command and
     * payload; here type 2 command 0 is the hello, and type 1 frames are replies.
     */
    byte[] frame(int type, int command, byte... payload) {
        return control.new OtusCommand(SYSTEM_ID, (byte) 7, (byte) type, (byte) command, payload, END_ID).getParamBytes();
    }

    void feed(byte[] bytes) {
        receiver.onData(bytes, 0, bytes.length);
    }

    void hello() {
        byte[] hello = frame(2, 0);
        // The waiter is set before the hello is fed so the hello has a latch to complete;
        // splitting at byte 5 makes the receiver join one frame spread over two reads.
        control.activeWaiter = new WaitLatch();
        // The hello arrives split over two reads
        receiver.onData(hello, 0, 5);
        receiver.onData(hello, 5, hello.length - 5);
    }

    @Test
    public void helloAndReplyFramesAreReadBackAndRouted() {
        hello();
        assertTrue(control.activeWaiter.isSuccess());
        assertEquals(7, control.sessionId);
        assertArrayEquals(SYSTEM_ID, control.recvBuffer);
        assertArrayEquals(END_ID, control.modelBytes);

        // A request frame as the request path builds it reads back field by field
        byte[] request = control.new OtusCommand(control.recvBuffer, control.sessionId, (byte) 0, (byte) 78, new byte[]{1, 2}, control.modelBytes).getParamBytes();
        // Parsing the built bytes back gives a length of 13 for this two-byte payload, with
        // command 78 and the end id intact.
        OtusControl.OtusCommand read = control.new OtusCommand(request, 0, request.length);
        assertEquals(13, read.length);
        assertEquals(78, read.commandID);
        assertArrayEquals(new byte[]{1, 2}, read.payload);
        assertArrayEquals(END_ID, read.endID);

        // Two frames in one read: the reply goes to the transport under "type,command"
        final List<Object> delivered = new ArrayList<>();
        // The stub records each key, "type,command", followed by the second payload byte of the
        // delivered frame.
        control.transport = new CommandExecutor() {
            @Override
            public void deliverResult(Object key, CommandResult result) {
                delivered.add(key);
                delivered.add(((OtusControl.OtusCommand) result).payload[1]);
            }
        };
        byte[] reply = frame(1, 46, (byte) 0, (byte) 9);
        byte[] other = frame(1, 1, (byte) 0, (byte) 5);
        // Both frames go in one onData call, so the receiver must split them and deliver the
        // command 46 reply (9) before the command 1 reply (5).
        byte[] both = new byte[reply.length + other.length];
        System.arraycopy(reply, 0, both, 0, reply.length);
        System.arraycopy(other, 0, both, reply.length, other.length);
        receiver.onData(both, 0, both.length);
        assertEquals(List.of("1,46", (byte) 9, "1,1", (byte) 5), delivered);
    }

    @Test
    public void notificationsReachListenerAndPhotoTakenEndsBurst() {
        hello();
        // Notifications are fed with connected2 set; frame type 2 command 1 with payload 1 reaches
        // the listener as code 9.
        control.connected2 = true;
        control.setListener(new Listener());
        feed(frame(2, 1, (byte) 1));
        assertEquals(List.of(9), events);

        // Type 2 command 5 completes burstWait: payload 2 ends it without success, payload 1 with
        // success, and a fresh latch before each frame keeps the two outcomes apart.
        control.burstWait = new WaitLatch();
        feed(frame(2, 5, (byte) 2));
        assertTrue(control.burstWait.isDone());
        assertFalse(control.burstWait.isSuccess());
        control.burstWait = new WaitLatch();
        feed(frame(2, 5, (byte) 1));
        assertTrue(control.burstWait.isSuccess());
    }

    @Test
    public void settingsReplyIsParsedRecordByRecord() {
        hello();
        // The pairs 0x80,0x07 and 0x38,0x04 read little-endian are 1920 and 1080, and -3 shows as
        // -0.3; the trailing 3, 9, 1 is the record that declares 9 bytes with one left.
        final byte[] payload = {0, 2, 4, (byte) 0x80, 0x07, 0x38, 0x04, 4, 1, -3, 5, 1, 1, 3, 9, 1};
        control.transport = new CommandExecutor() {
            @Override
            public CommandResult execute(SocketClient sock, CommandResult command, int timeout, Object key) {
                OtusControl.OtusCommand request = (OtusControl.OtusCommand) command;
                assertEquals("1,3", key);
                assertEquals(4, request.commandID);
                return control.new OtusCommand(request.systemID, request.socketID, (byte) 1, (byte) 3, payload, request.endID);
            }
        };
        HashMap<String, Object> settings = control.parseSettings(false, 1000);
        assertEquals(0, settings.get("errorCode"));
        assertEquals("1920x1080", settings.get("video_resolution"));
        assertEquals("-0.3", settings.get("video_ev"));
        assertEquals("on", settings.get("auto_record"));
        // The last record declares 9 bytes where 1 is left: it is dropped
        assertFalse(settings.containsKey("video_wdr"));
    }

    @Test
    public void statusToErrorCode() {
        // Sample points of the mapping: 0x00 and 0x0C give 0, 0x0E and 0x10 give -13, 0x01 gives
        // -5 and 0x80 gives -1.
        assertEquals(0, control.statusToErrorCode((byte) 0));
        assertEquals(0, control.statusToErrorCode((byte) 0x0C));
        assertEquals(-13, control.statusToErrorCode((byte) 0x0E));
        assertEquals(-13, control.statusToErrorCode((byte) 0x10));
        assertEquals(-5, control.statusToErrorCode((byte) 0x01));
        assertEquals(-1, control.statusToErrorCode((byte) 0x80));
    }

    /**
     * Records only notification codes into events; the other callbacks do nothing.
     */
    class Listener implements OnRemoteCameraListener {
        public void onNotification(int code, HashMap<String, Object> data) {
            events.add(code);
        }

        public void onDisconnected() {
        }

        public void onCameraUnstableAndReconnectSuccess() {
        }

        public void onFileTransfer(Object u, File f, String r, long d, long s, HashMap<String, Object> i, FNDataTransferStatus e) {
        }

        public void onThumbTransfer(Object u, File f, String r, long d, long s, HashMap<String, Object> i, boolean c, FNDataTransferStatus e) {
        }
    }
}
