/*
 * Handler callback for the PingTimer thread. A message with what 1 carries a Thread in obj, which
 * gets interrupted; other messages are ignored.
 */
package net.galtator;

import android.os.Handler;
import android.os.Message;

/**
 * @apiNote Ping回调类,收到 what == 1 的消息时中断 obj 中的线程
 */
public final class PingCallback implements Handler.Callback {
    public PingCallback(PingTimer timer) {
    }

    @Override
    public final boolean handleMessage(Message message) {
        if ((message != null) && (message.what == 1)) {
            Thread pingThread = (Thread)message.obj;
            if (pingThread != null) {
                pingThread.interrupt();
            }
            // Returning false, as both branches do, lets the Handler's own handleMessage still
            // run.
            return false;
        } else {
            return false;
        }
    }
}
