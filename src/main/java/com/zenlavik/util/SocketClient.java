/*
 * Wraps one TCP socket. connect opens it on a background thread while the caller waits on a
 * WaitLatch up to the timeout, then publishes the streams through public fields and starts a
 * StreamReaderWorker with this client. write sends bytes on the current output stream. disconnect
 * closes the streams and the socket and can tell the close listener. TransferTask installs itself
 * as close listener and its callback as data listener.
 */
package com.zenlavik.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import brivetra.transfer.worker.StreamReaderWorker;

public class SocketClient
{
    public interface DataListener
    {
        void onData(byte[] buffer, int offset, int length);
    }

    public interface CloseListener
    {
        void onClosed();
    }

    public Socket socket;
    public int port;
    public InputStream inputStream;
    public OutputStream outputStream;

    public DataListener dataListener;
    public CloseListener closeListener;

    /**
     * close never notifies closeListener; only disconnect(true) does.
     */
    public void close()
    {
        disconnect(false);
        return;
    }

    public void setCloseListener(CloseListener listener)
    {
        closeListener = listener;
        return;
    }

    public void setDataListener(DataListener listener)
    {
        dataListener = listener;
        return;
    }

    /**
     * Set only after a successful connect, and cleared by disconnect.
     */
    public boolean connected;
    public boolean connect(String host, int port, int timeout)
    {
        // new Socket(host, port) blocks with no timeout of its own, so it runs on a separate
        // thread and the latch bounds how long the caller waits.
        final WaitLatch latch = new WaitLatch();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Socket socket = new Socket(host, port);
                    SocketClient.this.socket = socket;

                    // If the caller has already given up, the latch is done, so the late socket is
                    // closed instead of published.
                    if (!latch.isDone())
                    {
                        outputStream = socket.getOutputStream();
                        inputStream = socket.getInputStream();
                        SocketClient.this.port = port;
                        connected = true;

                        new Thread(new StreamReaderWorker(SocketClient.this)).start();
                        latch.signalSuccess();
                    }
                    else
                        close();
                }
                catch (IOException e)
                {
                    close();

                    if (!latch.isDone())
                        latch.signalFailure();
                }
            }
        }).start();

        // The timeout goes to Object.wait, which counts milliseconds, and 0 waits until the
        // connect thread signals.
        latch.waitFor(timeout);
        if (latch.isSuccess())
            return true;
        else
        {
            String msg;
            // Only a timed-out attempt includes the timeout value in the message.
            if (latch.isTimedOut())
                msg = "failed to connect to " + host + " (port " + port + ") timeout (" + timeout + " sec)";
            else
                msg = "failed to connect to " + host + " (port " + port + ")";
            Log.w("FNSocket", msg);
            return false;
        }
    }

    public boolean write(byte[] buffer, int offset, int len)
    {
        // The field is read once, so a concurrent disconnect that nulls it cannot cause a
        // NullPointerException between the check and the write.
        OutputStream outputStream = this.outputStream;
        if (outputStream == null)
            return false;

        boolean success;
        try
        {
            // Flushes after every write. An IOException returns false and leaves the socket open.
            outputStream.write(buffer, offset, len);
            outputStream.flush();
            success = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Synchronized so concurrent calls tear down once. Each field is nulled before it is closed,
     * so a later call skips it, and port goes back to 0, so TransferTask.begin reconnects.
     */
    public final synchronized void disconnect(boolean isDisconnect)
    {
        connected = false;
        InputStream inStream = inputStream;
        inputStream = null;
        if (inStream != null)
            try
            {
                inStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        OutputStream outStream = outputStream;
        outputStream = null;
        if (outStream != null)
            try
            {
                outStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        Socket s = socket;
        socket = null;
        if (s != null)
            try
            {
                s.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        this.port = 0;
        // Only isDisconnect true calls onClosed, which TransferTask uses to end a download.
        if (isDisconnect && closeListener != null)
            closeListener.onClosed();
    }
}
