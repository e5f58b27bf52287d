// Stand-in for the DNS-SD library (not served): the DNSSD made for an Android context.
package com.github.druk.dnssd;

import android.content.Context;

public class DNSSDBindable extends DNSSD {
    public final Context context;

    public DNSSDBindable(Context context) {
        this.context = context;
    }
}
