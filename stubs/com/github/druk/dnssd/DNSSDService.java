// Stand-in for the DNS-SD library (not served): a running operation that can be stopped.
package com.github.druk.dnssd;

public interface DNSSDService {
    void stop();
}
