/*
 * Holds one chat message as public mutable fields and gives it value equality over every one of
 * its 14 fields.
 */
package com.framework.core.db.room.models;

import java.util.Date;
import java.util.Objects;

public final class ChatMessage {
    public long id;

    public String text;

    public long dateCreated;

    public Date sentDate;

    public String chatId;

    public String userId;

    public boolean isViewed;

    public boolean isSent;

    public int type;

    public String sender;

    public String xml;

    public String mediaUrl;

    public String sipMessageId;

    public long messageTimestamp;

    /**
     * Two messages are equal only when all 14 fields match. Object fields are compared with
     * Objects.equals, so two nulls count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof ChatMessage) {
            ChatMessage other = (ChatMessage) obj;
            return this.id == other.id
                    && this.type == other.type
                    && this.dateCreated == other.dateCreated
                    && this.messageTimestamp == other.messageTimestamp
                    && this.isViewed == other.isViewed
                    && this.isSent == other.isSent
                    && Objects.equals(this.chatId, other.chatId)
                    && Objects.equals(this.userId, other.userId)
                    && Objects.equals(this.sipMessageId, other.sipMessageId)
                    && Objects.equals(this.sender, other.sender)
                    && Objects.equals(this.xml, other.xml)
                    && Objects.equals(this.mediaUrl, other.mediaUrl)
                    && Objects.equals(this.text, other.text)
                    && Objects.equals(this.sentDate, other.sentDate);

        }

        return false;
    }

    /**
     * Uses the same 14 fields as equals, so equal messages always hash alike. Because every field
     * is public and mutable, changing a message after it is used as a HashMap key or put in a
     * HashSet changes its hash, and the map or set will not find it again.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, type, dateCreated, messageTimestamp, isViewed, isSent, chatId,
                userId, sipMessageId, sender, xml, mediaUrl, text, sentDate);
    }
}
