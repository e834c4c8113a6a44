package com.framework.core.db.room.records;

/**
 * Holds one participant together with its role in a chat. All fields are public and unchecked.
 */
public final class ChatParticipantRow {
    public String name;
    public String sipName;
    public String userId;
    public int role;
}
