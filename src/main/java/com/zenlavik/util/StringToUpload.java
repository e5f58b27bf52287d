package com.zenlavik.util;

/**
 * A text field sent as one part of a multipart upload (DownloadTask2.upload).
 */
public class StringToUpload extends DownloadTask.BodyTypes {
    public String postName;
    public String value;
    public String contentCharset;

    public StringToUpload(String postName, String value, String contentCharset) {
        // Marks this part as text, the counterpart of FileToUpload's HTTP_BODY_FILE.
        this.type = BodyType.HTTP_BODY_STRING;
        this.postName = postName;
        this.value = value;
        this.contentCharset = contentCharset;
    }
}
