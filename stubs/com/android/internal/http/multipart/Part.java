// Stand-in for the hidden platform multipart API (android-all lacks it): a form part, handed on to Apache httpmime.
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public abstract class Part {
    public abstract long length();

    abstract void addTo(MultipartEntityBuilder builder);
}
