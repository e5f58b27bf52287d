/*
 * Reassembles socket data into OtusCommand packets and routes them by type. Bytes that don't parse
 * are buffered in the connection's keyBytes and prefixed to the next chunk. After a successful
 * parse the buffer is cleared and any trailing bytes are fed back recursively. Responses go to the
 * transport keyed by type and command ID. Notifications either settle the connection's active
 * WaitLatch or go to OtusControl.handleNotification.
 */
package com.zenlavik.camera;

import com.zenlavik.camera.remote.OtusControl;
import com.zenlavik.camera.remote.OtusControl.OtusCommand;
import com.zenlavik.util.FNLog;
import com.zenlavik.util.SocketClient;
import com.zenlavik.util.WaitLatch;

import java.util.Locale;

public class PacketReceiver implements SocketClient.DataListener {
    public final OtusControl connection;

    public PacketReceiver(OtusControl conn) {
        connection = conn;
    }

    @Override
    public void onData(byte[] data, int offset, int length) {
        // A constructor exception leaves cmd null, which the code below treats as an incomplete
        // packet.
        OtusCommand cmd = null;
        try {
            // Append to a previously buffered partial packet, if any
            if (connection.keyBytes != null) {
                byte[] merged = new byte[connection.keyBytes.length + length];
                System.arraycopy(connection.keyBytes, 0, merged, 0, connection.keyBytes.length);
                System.arraycopy(data, offset, merged, connection.keyBytes.length, length);
                // The merged array is stored before parsing, so if parsing fails it stays buffered
                // and waits for the next chunk.
                connection.keyBytes = merged;
                cmd = connection.new OtusCommand(connection.keyBytes, 0, connection.keyBytes.length);
            } else {
                cmd = connection.new OtusCommand(data, offset, length);
            }
        } catch (IllegalArgumentException e) {
        }

        if (cmd != null) {
            connection.callback.logResponse(cmd.toString(), true);
            int top = cmd.type & 0xFF;
            // Category 1 is a response and category 2 a notification; category 0 is dropped,
            // though the buffer is still cleared.
            int category = top % 3;
            if (category == 1) {
                // Key for matching the waiting request, e.g. type 4 with command ID 7 gives "4,7".
                String cmdId = String.format(Locale.ENGLISH, "%s,%s", Integer.valueOf(top), Integer.valueOf(cmd.commandID & 0xFF));
                connection.transport.deliverResult(cmdId, cmd);
            } else if (category == 2) {
                FNLog.c("FNOtusControl", "notification: " + cmd);
                // Type 2 notifications drive the latch that a connect is waiting on; other
                // notifications go straight to the handler with the flag set true.
                if (top == 2) {
                    WaitLatch latch = connection.activeWaiter;
                    int cid = cmd.commandID & 0xFF;
                    if (cid == 0) {
                        // Command ID 0 copies the packet's IDs into the connection before
                        // releasing the waiter, so they are set once the waiter resumes.
                        connection.recvBuffer = cmd.systemID;
                        connection.sessionId = cmd.socketID;
                        connection.modelBytes = cmd.endID;
                        if (latch != null) {
                            latch.signalSuccess();
                        }
                    } else if (cid == 9) {
                        if (latch != null) {
                            // The result code is set before signalFailure so the waiter can read
                            // it once released.
                            latch.setResult(-7);
                            latch.signalFailure();
                        }
                    } else if (cid == 13) {
                        if (latch != null) {
                            latch.setResult(-34);
                            latch.signalFailure();
                        }
                    } else {
                        OtusControl.handleNotification(connection, cmd, false);
                    }
                } else {
                    OtusControl.handleNotification(connection, cmd, true);
                }
            }
            // Cleared only after a successful parse; the tail was already split off by
            // OtusCommand, so nothing is lost.
            connection.keyBytes = null;
            // Process any further packet that followed in the same chunk
            if (cmd.tail != null) {
                onData(cmd.tail, 0, cmd.tail.length);
            }
        } else if (connection.keyBytes == null) {
            // Incomplete packet: keep it until more data arrives
            byte[] buf = new byte[length];
            // Copies the bytes because the caller's array may be reused for the next read.
            System.arraycopy(data, offset, buf, 0, length);
            connection.keyBytes = buf;
        }
    }
}
