/*
 * Holds an attachment's url, name, MIME type and size, with no behaviour.
 */
package com.chat.model;

public final class Attachment {
    public String url;
    public String name;
    public String mimeType;
    public int size;
}
