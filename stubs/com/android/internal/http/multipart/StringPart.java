// Stand-in for the hidden platform multipart API (android-all lacks it): a text part, handed on to Apache httpmime.
package com.android.internal.http.multipart;

import java.nio.charset.Charset;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class StringPart extends Part {
    public final String name;
    public final String value;
    public final ContentType contentType;

    public StringPart(String name, String value, String charset) {
        this.name = name;
        this.value = value;
        this.contentType = ContentType.create("text/plain", charset != null ? charset : "US-ASCII");
    }

    @Override
    public long length() {
        // Only the value's bytes are counted. The httpclient part's length also counts its
        // boundary and headers.
        Charset charset = contentType.getCharset();
        return value.getBytes(charset).length;
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        builder.addTextBody(name, value, contentType);
    }
}
