package com.chat.model;

import android.net.Uri;

public final class MessageInfo {
    public int index;
    public String subject;
    public String body;

    public long size;
    public String fileName;
    public String mimeType;

    public String thumbnail;

    public boolean isRead;
    public Uri uri;

    /**
     * The Uri the upload was started with (uri is its local copy), and the time of the message
     * record saved for it.
     */
    public Uri source;
    public long timestamp;

    /**
     * -1 marks that no status code was parsed.
     */
    public MessageInfo() {
        index = -1;
    }
}
