// Stand-in for the DNS-SD library (not served): the failure callback every listener has.
package com.github.druk.dnssd;

public interface BaseListener {
    void operationFailed(DNSSDService service, int errorCode);
}
