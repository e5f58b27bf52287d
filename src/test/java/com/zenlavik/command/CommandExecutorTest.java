package com.zenlavik.command;

import static org.junit.Assert.assertEquals;

import com.zenlavik.util.SocketClient;

import org.junit.Test;

public class CommandExecutorTest {

    @Test
    public void strayReplyIsNotHandedToTheNextRequest() {
        CommandExecutor executor = new CommandExecutor();
        // A reply arrives while no request waits for it
        executor.deliverResult("1,46", new CommandResult(0, "param", "stale"));
        // The next request with that key is sent (and fails here, the socket being closed)
        CommandResult result = executor.execute(new SocketClient(), new CommandResult("request"), 100, "1,46");
        // -3 shows that the closed socket failed the send, so the stray reply was not used.
        assertEquals(-3, result.errorCode);
    }
}
