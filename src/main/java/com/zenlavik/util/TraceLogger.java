/*
 * Keeps a process-wide singleton holding the upper-cased device id and the package name. It hands
 * out TraceWriter objects that buffer timestamped request and response lines. A writer turns
 * verbose after a failed response, and only then does logErrorCode append an error line.
 */
package com.zenlavik.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class TraceLogger
{
    public static TraceLogger instance;
    public String deviceId;
    public String packageName;

    public TraceLogger(Context context)
    {
        // Uses the unsuffixed device id, so it matches the id ServerAutoCheck registers apart from
        // letter case.
        this.deviceId = IdentityUtil.getDeviceId(context, null).toUpperCase();
        this.packageName = context.getPackageName();
    }

    public static TraceLogger getInstance()
    {
        synchronized (TraceLogger.class)
        {
            return instance;
        }
    }

    public static void init(Context context)
    {
        synchronized (TraceLogger.class)
        {
            if (instance == null)
            {
                // The application context is stored, not the caller's. Later init calls are
                // ignored, and getInstance returns null until the first one.
                instance = new TraceLogger(context.getApplicationContext());
            }
        }
        return;
    }

    public TraceWriter createWriter(String tag)
    {
        return new TraceWriter(this, tag, null);
    }

    public static class TraceWriter
    {
        public StringBuilder buffer = new StringBuilder();
        /**
         * Each writer owns its buffer and formatter. SimpleDateFormat is not thread-safe, so one
         * writer should be used from one thread at a time.
         */
        public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        public boolean verbose = false;
        public String newline = "\n";
        public TraceLogger owner;
        public String tag;

        public TraceWriter(TraceLogger owner, String tag, ValueListener listener)
        {
            this.owner = owner;
            this.tag = tag;
        }

        public void logRequest(String request)
        {
            buffer.append(dateFormat.format(System.currentTimeMillis())).append(" -> : ").append(request).append(newline);
        }

        /**
         * A single failed response makes the writer verbose for its whole lifetime, since nothing
         * resets the flag.
         */
        public void logResponse(String response, boolean fail)
        {
            if (fail)
            {
                this.verbose = true;
            }
            buffer.append(dateFormat.format(System.currentTimeMillis())).append(" <- : ").append(response).append(newline);
        }

        public HashMap<String, Object> logErrorCode(HashMap<String, Object> result){
            // errorCode must be present as an Integer, because a missing key makes the unboxing
            // throw NullPointerException.
            int errorCode  = (Integer) result.get("errorCode");
            if(this.verbose){
                if(buffer.length() > 0){
                    // Codes 0, -7, -26 and -34 are never logged. With verbose set and text already
                    // buffered, -3 appends a line while -7 adds nothing. The map is returned
                    // unchanged.
                    if(errorCode != 0 && errorCode != -7 && errorCode != -26 && errorCode != -34){
                        buffer.append(dateFormat.format(System.currentTimeMillis())).append(" -- : connect() api get errorCode ").append(errorCode);
                    }
                }
            }
            return result;
        }
    }
}
