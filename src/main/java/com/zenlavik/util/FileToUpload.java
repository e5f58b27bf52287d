package com.zenlavik.util;

import java.io.File;

/**
 * A file sent as one part of a multipart upload (DownloadTask2.upload).
 */
public class FileToUpload extends DownloadTask.BodyTypes {
    public String postName;
    public File file;
    public String contentType;
    public String contentCharset;

    public FileToUpload(String postName, File file, String contentType, String contentCharset) {
        // The type is set here so an upload can tell file parts from string parts.
        this.type = BodyType.HTTP_BODY_FILE;
        this.postName = postName;
        this.file = file;
        this.contentType = contentType;
        this.contentCharset = contentCharset;
    }
}
