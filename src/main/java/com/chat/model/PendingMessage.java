package com.chat.model;

import java.util.Set;

/**
 * A stored PENDING message to send again: its recipients' SIP endpoints, its XML, its attachment
 * (to upload again), its chat and its creation time.
 */
public final class PendingMessage {
    public final Set<String> recipients;
    public final String xml;
    public final CallInfo2 attachment;
    public final String chatId;
    public final long timestamp;

    public PendingMessage(Set<String> recipients, String xml, CallInfo2 attachment, String chatId, long timestamp) {
        this.recipients = recipients;
        this.xml = xml;
        this.attachment = attachment;
        this.chatId = chatId;
        this.timestamp = timestamp;
    }
}
