package com.framework.core.db.room.entity;

import java.util.Date;

/**
 * One row of the chat_messages table. Fields follow the column order; ChatDao binds and reads them.
 */
public final class ChatMessage {
    public long id;

    public String chatId;

    public String chatMessage;

    public int messageType;

    public int deliveryState;

    public String senderId;

    public String senderName;

    public boolean isViewed;

    public String mediaUrl;

    public String mediaName;

    public String mediaMimeType;

    public int userInfoAction;

    public String userInfoCallStarted;

    public String userInfoCallDuration;

    public String rawMessage;

    public int messageHash;

    public Date created;

    public Date received;
}
