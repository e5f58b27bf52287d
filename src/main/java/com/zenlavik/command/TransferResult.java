/*
 * Wait latch that a controller signals to report a transfer step's outcome.
 */
package com.zenlavik.command;

import com.zenlavik.fncamera.FNDataTransferStatus;
import com.zenlavik.util.WaitLatch;

public class TransferResult extends WaitLatch {

    public FNDataTransferStatus getStatus() {
        return null;
    }
}
