// Stand-in for the DNS-SD library (not served): browse, resolve and address query, handed on to JmDNS (org.jmdns).
package com.github.druk.dnssd;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public abstract class DNSSD {
    private static final int RESOLVE_TIMEOUT_MS = 3000;
    private static final int ERROR_NO_SUCH_RECORD = -65554;
    // Set on an answer when more answers follow at once
    public static final int MORE_COMING = 1;

    private JmDNS jmdns;
    // Addresses learned by resolve, answered by queryRecord (JmDNS has no raw record query).
    private final Map<String, InetAddress[]> hosts = new ConcurrentHashMap<>();

    // The address of the network the browse runs on; loopback unless a subclass knows better.
    protected InetAddress bindAddress() {
        return InetAddress.getLoopbackAddress();
    }

    private synchronized JmDNS jmdns() throws DNSSDException {
        if (jmdns == null) {
            try {
                jmdns = JmDNS.create(bindAddress());
            } catch (IOException e) {
                throw new DNSSDException(e.toString());
            }
        }
        return jmdns;
    }

    private static String qualify(String type, String domain) {
        String name = type.endsWith(".") ? type : type + ".";
        return name.endsWith("local.") ? name : name + (domain == null || domain.isEmpty() ? "local." : domain);
    }

    public DNSSDService browse(String regType, final BrowseListener listener) throws DNSSDException {
        final JmDNS dns = jmdns();
        final String type = qualify(regType, null);
        final ServiceListener[] holder = new ServiceListener[1];
        final DNSSDService service = new DNSSDService() {
            @Override
            public void stop() {
                // Stopping a browse also closes the shared JmDNS instance, so every other browse
                // or resolve running on this DNSSD ends with it, unlike the library, where stop
                // ends only this operation.
                dns.removeServiceListener(type, holder[0]);
                close();
            }
        };
        holder[0] = new ServiceListener() {
            @Override
            public void serviceAdded(ServiceEvent event) {
                // Flags and interface index are always 0 and the domain is always local., so no
                // MORE_COMING batching reaches a browse listener.
                listener.serviceFound(service, 0, 0, event.getName(), event.getType(), "local.");
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
                listener.serviceLost(service, 0, 0, event.getName(), event.getType(), "local.");
            }

            @Override
            public void serviceResolved(ServiceEvent event) {
            }
        };
        dns.addServiceListener(type, holder[0]);
        return service;
    }

    // Ends the JmDNS instance in the background (its goodbye takes a while)
    private synchronized void close() {
        final JmDNS dns = jmdns;
        jmdns = null;
        if (dns != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        dns.close();
                    } catch (IOException e) {
                    }
                }
            }).start();
        }
    }

    public DNSSDService resolve(final int flags, final int ifIndex, final String serviceName, final String regType, final String domain,
                                final ResolveListener listener) throws DNSSDException {
        final JmDNS dns = jmdns();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceInfo info = dns.getServiceInfo(qualify(regType, domain), serviceName, RESOLVE_TIMEOUT_MS);
                DNSSDService service = NO_OP;
                if (info == null || info.getInetAddresses().length == 0) {
                    listener.operationFailed(service, ERROR_NO_SUCH_RECORD);
                    return;
                }
                hosts.put(info.getServer(), info.getInetAddresses());
                Map<String, String> txt = new HashMap<>();
                Enumeration<String> names = info.getPropertyNames();
                while (names.hasMoreElements()) {
                    String name = names.nextElement();
                    txt.put(name, info.getPropertyString(name));
                }
                listener.serviceResolved(service, flags, ifIndex, info.getQualifiedName(), info.getServer(), info.getPort(), txt);
            }
        });
        thread.start();
        return new DNSSDService() {
            @Override
            public void stop() {
                thread.interrupt();
            }
        };
    }

    public DNSSDService queryRecord(int flags, int ifIndex, String fullName, int rrtype, int rrclass, boolean listenForUpdates,
                                    QueryListener listener) throws DNSSDException {
        InetAddress[] addresses = hosts.get(fullName);
        List<InetAddress> answers = new ArrayList<>();
        if (addresses != null) {
            for (InetAddress address : addresses) {
                // rrtype 1 is an A record: IPv4 addresses only
                if (rrtype != 1 || address instanceof Inet4Address) {
                    answers.add(address);
                }
            }
        }
        for (int i = 0; i < answers.size(); i++) {
            int more = i < answers.size() - 1 ? MORE_COMING : 0;
            // The time to live is always 120 seconds, not the record's own.
            listener.queryAnswered(NO_OP, flags | more, ifIndex, fullName, rrtype, rrclass, answers.get(i).getAddress(), 120);
        }
        if (answers.isEmpty()) {
            listener.operationFailed(NO_OP, ERROR_NO_SUCH_RECORD);
        }
        return NO_OP;
    }

    private static final DNSSDService NO_OP = new DNSSDService() {
        @Override
        public void stop() {
        }
    };
}
