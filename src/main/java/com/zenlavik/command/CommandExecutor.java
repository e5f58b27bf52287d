/*
 * Runs command tasks one at a time and routes asynchronous replies to them. Each execute call
 * wraps a request in a CommandTask and hands it to the synchronized runTask, so concurrent callers
 * queue on the executor's monitor, and activeCount counts both running and waiting callers. cancel
 * and deliverResult are not synchronized, so they can reach the running task through currentTask.
 */
package com.zenlavik.command;

import com.zenlavik.util.SocketClient;

import java.util.HashMap;

public class CommandExecutor {

    /**
     * Keyed replies that arrived while no task was waiting on that key; guarded by synchronizing
     * on the map itself.
     */
    public final HashMap<Object, CommandResult> pendingResults = new HashMap();
    public int activeCount = 0;
    public boolean cancelled = false;
    public CommandTask currentTask;

    public CommandResult execute(CommandResult command, int timeout) {
        CommandResult result;

        // Cleared before each run, so a cancel reaches only the running task and callers that
        // enter runTask before the next execute clears it again.
        this.cancelled = false;
        this.activeCount++;

        result = runTask(new CommandTask().configureRequest(command, timeout));
        this.activeCount--;

        return result;
    }

    public CommandResult execute(SocketClient sock, CommandResult commandWrite, int timeout, Object key) {
        CommandResult result;

        this.cancelled = false;
        this.activeCount++;

        result = runTask(new CommandTask().configureRequest(sock, commandWrite, timeout, key));
        this.activeCount--;

        return result;
    }

    public void cancel() {
        this.cancelled = true;

        // Read once into a local so that runTask clearing currentTask between the check and the
        // call cannot cause a null dereference.
        CommandTask task = this.currentTask;
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * A result for the waiting task completes it at once; any other key is stored until the next
     * run with that key drops it.
     */
    public void deliverResult(Object key, CommandResult result) {
        CommandTask task = this.currentTask;
        if (task != null && task.key != null && task.key.equals(key)) {
            task.complete(result);
        } else {
            synchronized (this.pendingResults) {
                this.pendingResults.put(key, result);
            }
        }
    }

    public int getActiveCount() {
        return this.activeCount;
    }

    public final synchronized CommandResult runTask(CommandTask task) {
        CommandResult result;

        if (this.cancelled) {
            return new CommandResult(-26);
        } else if (task.key != null) {
            // A reply stored under this key answered an earlier request that stopped waiting: it is
            // dropped, and this request is sent.
            synchronized (pendingResults) {
                pendingResults.remove(task.key);
            }
            result = null;

            if (result == null) {
                this.currentTask = task;
                this.currentTask.run2();

                result = this.currentTask.result;
                this.currentTask = null;
            }

            return result;
        }

        task.run2();

        return task.result;
    }
}
