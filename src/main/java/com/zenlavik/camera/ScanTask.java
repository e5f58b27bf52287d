/*
 * Runs one timed DNS-SD browse for the _afpovertcp._tcp service type. It starts the browse with a
 * ServiceBrowseListener, sleeps for delayMs, and stops the browse under the discovery object's
 * lock. It then tells the listener the scan is complete. A failed browse start or an interrupted
 * sleep still reaches the stop and completion steps.
 */
package com.zenlavik.camera;

import com.zenlavik.camera.remote.OtusDiscovery;

import com.github.druk.dnssd.DNSSDException;

import java.util.Objects;

public class ScanTask implements Runnable {
    public final int delayMs;
    public final OtusDiscovery owner;

    public ScanTask(OtusDiscovery discovery, int delay) {
        owner = discovery;
        delayMs = delay;
    }

    @Override
    public void run() {
        Objects.requireNonNull(owner);
        try {
            // The handle is stored on owner so the stop step below can reach it.
            owner.service = owner.dnssd.browse("_afpovertcp._tcp", new ServiceBrowseListener(owner));
        } catch (DNSSDException e) {
        }

        // Browse for the given time, then stop
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
        }

        synchronized (owner) {
            if (owner.service != null) {
                owner.service.stop();
            }
        }

        if (owner.listener != null) {
            owner.listener.onOtusScanComplete();
        }
    }
}
