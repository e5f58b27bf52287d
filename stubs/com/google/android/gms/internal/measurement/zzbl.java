// Stand-in for a Play-services measurement internal (not served): an enum whose name() TextHelper passes on.
package com.google.android.gms.internal.measurement;

public enum zzbl {
    DEFAULT
}
