package com.chat.model;

/**
 * The media attachment of a chat message: its link, file name and MIME type.
 */
public final class CallInfo2 {
    public String url;
    public String fileName;
    public String mimeType;

    public CallInfo2() {
    }

    public CallInfo2(String url, String fileName, String mimeType) {
        this.url = url;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }
}
