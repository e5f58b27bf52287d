/*
 * Handles each service a DNS-SD browse finds in three chained asynchronous steps. It resolves the
 * service to a host name, queries that host's address record, then reports the address to the
 * discovery listener as a one-entry map from IP string to service name. Each step checks
 * owner.stopped first and abandons the chain once discovery has stopped. Exceptions and failure
 * callbacks at each step are swallowed, so a service that fails is simply never reported.
 */
package com.zenlavik.camera;

import com.zenlavik.camera.remote.OtusDiscovery;

import com.github.druk.dnssd.BrowseListener;
import com.github.druk.dnssd.DNSSD;
import com.github.druk.dnssd.DNSSDException;
import com.github.druk.dnssd.DNSSDService;
import com.github.druk.dnssd.QueryListener;
import com.github.druk.dnssd.ResolveListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class ServiceBrowseListener implements BrowseListener {
    public final OtusDiscovery owner;

    public ServiceBrowseListener(OtusDiscovery discovery) {
        owner = discovery;
    }

    @Override
    public void serviceFound(DNSSDService browseService, int flags, int ifIndex, final String serviceName, final String regType, final String domain) {
        if (owner.stopped) {
            return;
        }

        try {
            owner.dnssd.resolve(flags, ifIndex, serviceName, regType, domain, new ResolveListener() {
                @Override
                public void serviceResolved(DNSSDService resolveService, int flags, int ifIndex, String fullname, String hostname, int port, Map<String, String> txtRecord) {
                    // The resolve is stopped after its first answer, so each found service is
                    // resolved once.
                    resolveService.stop();
                    if (owner.stopped) {
                        return;
                    }

                    try {
                        // Query the A record of the resolved host
                        owner.dnssd.queryRecord(0, ifIndex, hostname, 1, 1, true, new QueryListener() {
                            @Override
                            public void queryAnswered(DNSSDService queryService, int flags, int ifIndex, String fullname, int rrtype, int rrclass, byte[] rdata, int ttl) {
                                // The query stays open while MORE_COMING is set so further records
                                // in the batch still arrive. It is stopped after the last one, or
                                // at once when discovery has stopped; that happens before the
                                // stopped check returns, so the query is closed either way.
                                if ((flags & DNSSD.MORE_COMING) == 0 || owner.stopped) {
                                    queryService.stop();
                                }
                                if (owner.stopped) {
                                    return;
                                }

                                try {
                                    // An A record holds 4 bytes, giving an IPv4 address; a byte
                                    // array of the wrong length throws UnknownHostException, which
                                    // is caught so nothing is reported.
                                    InetAddress addr = InetAddress.getByAddress(rdata);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put(addr.getHostAddress(), serviceName);
                                    if (owner.listener != null) {
                                        owner.listener.onOtusDiscovered(map);
                                    }
                                } catch (UnknownHostException e) {
                                }
                            }

                            @Override
                            public void operationFailed(DNSSDService queryService, int errorCode) {
                            }
                        });
                    } catch (DNSSDException e) {
                    }
                }

                @Override
                public void operationFailed(DNSSDService resolveService, int errorCode) {
                }
            });
        } catch (DNSSDException e) {
        }
    }

    /**
     * Lost services are ignored, so entries already reported are never withdrawn through this
     * listener.
     */
    @Override
    public void serviceLost(DNSSDService browseService, int flags, int ifIndex, String serviceName, String regType, String domain) {
    }

    @Override
    public void operationFailed(DNSSDService browseService, int errorCode) {
    }
}
