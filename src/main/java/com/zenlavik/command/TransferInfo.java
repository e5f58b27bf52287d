/*
 * Describes one file transfer by media type, local file and remote path, plus size, resume offset,
 * a completion flag and free-form file details.
 */
package com.zenlavik.command;

import java.io.File;
import java.util.HashMap;

public class TransferInfo {

    public TransferInfo.MediaType mediaType;
    public Object userInfo;
    public File localFile;
    public String remotePath;
    public long resumeOffset;
    public long totalSize;
    public boolean completed;
    public HashMap<String, Object> fileInfo;

    public TransferInfo(TransferInfo.MediaType mediaType, Object userInfo, File localFile, String remotePath) {
        // -1 means no resume offset has been set yet.
        this.resumeOffset = -1L;
        this.mediaType = mediaType;
        this.userInfo = userInfo;
        this.localFile = localFile;
        this.remotePath = remotePath;
        this.fileInfo = new HashMap();
    }

    @Override
    public boolean equals(Object obj) {
        // Only media type, local file and remote path are compared, so two requests for the same
        // transfer with different userInfo are equal and list lookups such as indexOf find them as
        // duplicates.
        if (obj != null && obj instanceof TransferInfo) {
            TransferInfo t = (TransferInfo) obj;
            return t.mediaType == this.mediaType && t.localFile.equals(this.localFile) && t.remotePath.equals(this.remotePath);
        }

        return false;
    }

    @Override
    public String toString() {
        return "mediaType: " + this.mediaType + ", userInfo: " + this.userInfo + ", localFile: " + this.localFile + ", remotePath: " + this.remotePath + ", sizeAll: " + this.totalSize + ", fileInfo: " + this.fileInfo;
    }

    public enum MediaType {
        MEDIA_TYPE_FILE,
        MEDIA_TYPE_THUMB
    }
}
