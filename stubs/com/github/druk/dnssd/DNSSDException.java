// Stand-in for the DNS-SD library (com.github.andriydruk:dnssd, not served): its checked error.
package com.github.druk.dnssd;

public class DNSSDException extends Exception {
    public DNSSDException(String message) {
        super(message);
    }
}
