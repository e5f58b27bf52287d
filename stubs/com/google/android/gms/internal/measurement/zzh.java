// Stand-in for a Play-services measurement internal (not served): checks a call's argument count.
package com.google.android.gms.internal.measurement;

import java.util.List;

public class zzh {
    public static void zzh(String name, int count, List list) {
        if (list.size() != count) {
            throw new IllegalArgumentException(name + " operation requires " + count + " parameters found " + list.size());
        }
    }
}
