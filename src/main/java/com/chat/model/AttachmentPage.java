/*
 * Holds one page of attachments along with its page size, index and cursor.
 */
package com.chat.model;

import java.util.List;

public final class AttachmentPage {
    public int pageSize;
    public int pageIndex;
    public String cursor;

    public List<Attachment> attachments;
}
