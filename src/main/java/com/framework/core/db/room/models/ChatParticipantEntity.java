/*
 * Holds a chat id, a user id and an integer role.
 */
package com.framework.core.db.room.models;

public final class ChatParticipantEntity {
    public String chatId;

    public String userId;

    public int role;
}
