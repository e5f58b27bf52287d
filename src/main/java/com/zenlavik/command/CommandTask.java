/*
 * Performs one request in the mode chosen by configureRequest and leaves the outcome in result,
 * which holds the request before run2 and the reply or an error code afterwards. Mode 0 sends
 * result's text as an HTTP GET URL; mode 1 writes result's bytes to a socket client and, when a
 * key is set, blocks on responseWaiter until complete hands over the reply or the wait ends.
 * complete and cancel are called from other threads and pass their result through responseWaiter.
 * Codes used here: -3 for a failed write or other I/O error, -4 for a timeout, -5 for a bad URL or
 * argument, -6 for an empty HTTP reply and -26 after cancel.
 */
package com.zenlavik.command;

import com.zenlavik.util.FNLog;
import com.zenlavik.util.HttpRequest;
import com.zenlavik.util.SocketClient;
import com.zenlavik.util.WaitLatch;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class CommandTask {

    /**
     * CommandExecutor.deliverResult matches reply keys against this; with null, no reply is
     * awaited and no stored reply is dropped.
     */
    public Object key;

    public SocketClient writeQueue;
    public WaitLatch responseWaiter = new WaitLatch();
    public CommandResult result;
    public int mode;
    public HttpRequest httpClient;
    public int timeout;

    public CommandTask configureRequest(CommandResult request, int timeout) {
        this.mode = 0;
        this.result = request;
        this.timeout = timeout;
        this.key = null;

        return this;
    }

    public CommandTask configureRequest(SocketClient writeQueue, CommandResult request, int timeout, Object key) {
        this.mode = 1;
        this.writeQueue = writeQueue;
        this.result = request;
        this.timeout = timeout;
        this.key = key;

        return this;
    }

    public void run2() {
        switch (this.mode) {
            case 0:
                try {
                    String url = this.result.toString();
                    FNLog.i("FNCommandTask", "send: " + url);
                    // Kept in a field so that cancel can disconnect it from another thread while
                    // execute blocks.
                    httpClient = new HttpRequest();

                    String response = httpClient.execute(new URL(url), "GET", null, null, this.timeout);

                    if (response != null) {
                        this.result = new CommandResult(response);
                        if (this.result.logEnabled) {
                            FNLog.i("FNCommandTask", "response: " + this.result.toString());
                        }
                        break;
                    } else {
                        this.result = new CommandResult(-6);
                        break;
                    }
                } catch (IOException | IllegalArgumentException ex) {
                    ex.printStackTrace();

                    // These subtype checks come before the general case because
                    // MalformedURLException and SocketTimeoutException are both IOExceptions and
                    // would otherwise get -3.
                    if (ex instanceof IllegalArgumentException || ex instanceof MalformedURLException) {
                        this.result = new CommandResult(-5);
                    } else if (ex instanceof SocketTimeoutException) {
                        this.result = new CommandResult(-4);
                    } else {
                        this.result = new CommandResult(-3);
                    }
                }
                break;

            case 1:
                FNLog.i("FNCommandTask", "send: " + this.result.toString());

                byte[] src = this.result.getParamBytes();

                // When write returns false the task gets -3 and does not wait for any reply.
                if (!this.writeQueue.write(src, 0, src.length)) {
                    this.result = new CommandResult(-3);
                    break;
                } else if (key != null) {
                    // Keep waiting while the response side asks for a timeout reset
                    while (true) {
                        this.responseWaiter.waitFor(this.timeout);

                        if (this.responseWaiter.isSuccess()) {
                            break;
                        }

                        if (this.responseWaiter.getResult() == null) {
                            break;
                        }

                        if (!this.responseWaiter.getResult().equals("RESET_TIMEOUT")) {
                            break;
                        }
                    }

                    // If the wait ends in neither success nor a timeout, result keeps its last
                    // value, such as the -26 that cancel assigns before it signals failure.
                    if (this.responseWaiter.isSuccess()) {
                        if (this.result.logEnabled) {
                            FNLog.i("FNCommandTask", "response: " + this.result.toString());
                        }
                        break;
                    } else if (this.responseWaiter.isTimedOut()) {
                        this.result = new CommandResult(-4);
                        break;
                    }
                } else {
                    // Without a key there is nothing to wait for, so a successful write alone
                    // counts as success with code 0.
                    this.result = new CommandResult(0);
                    if (this.result.logEnabled) {
                        FNLog.i("FNCommandTask", "response: " + this.result.toString());
                    }
                }
                break;

            case 2:
                FNLog.i("FNCommandTask", "send: " + this.result.toString());
                final CommandResult request = this.result;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on its own thread; with no key it also releases the wait below,
                        // otherwise a call to complete or cancel has to end it.
                        request.setNoResponse();

                        if (key == null) {
                            responseWaiter.signalSuccess();
                        }
                    }
                }).start();

                while (true) {
                    this.responseWaiter.waitFor(this.timeout);

                    if (this.responseWaiter.isSuccess()) {
                        break;
                    }

                    if (this.responseWaiter.getResult() == null) {
                        break;
                    }

                    if (!this.responseWaiter.getResult().equals("RESET_TIMEOUT")) {
                        break;
                    }
                }

                if (this.responseWaiter.isSuccess()) {
                    if (this.result.logEnabled) {
                        FNLog.i("FNCommandTask", "response: " + this.result.toString());
                    }
                } else if (this.responseWaiter.isTimedOut()) {
                    this.result = new CommandResult(-4);
                }
                break;
        }

        // Fails loudly when no branch produced a result, e.g. for a null request in a mode that no
        // case handles.
        if (this.result == null) {
            throw new RuntimeException("FNCommandTask not define");
        }
    }

    public void complete(CommandResult result) {
        this.result = result;
        this.responseWaiter.signalSuccess();
    }

    public void cancel() {
        // The result is set before the signal so that the thread woken in run2 already sees -26.
        this.result = new CommandResult(-26);

        if (this.mode == 0 && this.httpClient != null) {
            this.httpClient.disconnect();
        }

        this.responseWaiter.signalFailure();
    }
}
