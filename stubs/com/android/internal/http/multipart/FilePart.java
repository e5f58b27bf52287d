// Stand-in for the hidden platform multipart API (android-all lacks it): a file part, handed on to Apache httpmime.
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class FilePart extends Part {
    public final String name;
    public final File file;
    public final ContentType contentType;

    public FilePart(String name, File file, String contentType, String charset) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.name = name;
        this.file = file;
        this.contentType = ContentType.create(contentType != null ? contentType : "application/octet-stream", charset);
    }

    @Override
    public long length() {
        // Counts only the file's bytes, while the platform FilePart's length also counts the
        // part's headers and boundary.
        return file.length();
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        builder.addBinaryBody(name, file, contentType, file.getName());
    }
}
