/*
 * Starts a dedicated HandlerThread and binds a Handler with PingCallback to its Looper, so
 * messages sent to handler are handled on that thread.
 */
package net.galtator;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * @apiNote ping倒计时
 */
public final class PingTimer {
    public Handler handler;

    public HandlerThread thread;

    public String name;

    /**
     * @apiNote 构造方法。参数：String
     */
    public PingTimer(String name) {
        this.name = name;
        this.thread = new HandlerThread("ping timer");
        // The thread has to be started first, because getLooper returns null for a thread that is
        // not alive.
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper(), new PingCallback(this));
    }
}
