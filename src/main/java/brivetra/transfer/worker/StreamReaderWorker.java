/*
 * Reads the socket client's input stream in a loop and hands each chunk to its data listener. A
 * socket exception calls disconnect with the current connected flag, and other IO errors are only
 * printed.
 */
package brivetra.transfer.worker;

import com.zenlavik.util.SocketClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

public class StreamReaderWorker implements Runnable {
    public final SocketClient stream;

    public StreamReaderWorker(SocketClient stream) {
        this.stream = stream;
    }

    @Override
    public void run() {
        try {
            int size = 4096;
            byte[] buffer = new byte[4096];

            while(true) {
                // The stream field is read again each pass, so the loop ends once it is null.
                InputStream input = this.stream.inputStream;
                if(input == null) {
                    return;
                }

                int n = input.read(buffer, 0, buffer.length);
                if(n > 0) {
                    if(this.stream.dataListener != null) {
                        this.stream.dataListener.onData(buffer, 0, n);
                    }

                    // A read that fills the buffer grows it by 4096 bytes for the next read.
                    if(n >= size) {
                        size += 4096;
                        buffer = new byte[size];
                    }
                } else {
                    // A read of zero or -1 disconnects but keeps looping until the input reference
                    // is null.
                    this.stream.disconnect(this.stream.connected);
                }
            }
        } catch (IOException e) {
            if(e instanceof SocketException) {
                this.stream.disconnect(this.stream.connected);
            } else {
                e.printStackTrace();
            }
        }
    }
}
