// Stand-in for a Play-services measurement internal (not served); only the chain TextHelper calls, logging to logcat.
package com.google.android.gms.measurement.internal;

import android.util.Log;

public class zzfv {
    public Logs zzay() {
        return new Logs();
    }

    public static class Logs {
        public Level zzd() {
            return new Level(Log.DEBUG);
        }

        public Level zzj() {
            return new Level(Log.INFO);
        }

        public Level zzk() {
            return new Level(Log.ERROR);
        }
    }

    public static class Level {
        public final int priority;

        public Level(int priority) {
            this.priority = priority;
        }

        public void zza(String message) {
            Log.println(priority, "measurement", message);
        }
    }
}
