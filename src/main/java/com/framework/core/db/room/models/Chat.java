package com.framework.core.db.room.models;

import java.util.Date;

/**
 * Chat model. Dates are Date here, while the chats table stores them as integers.
 */
public final class Chat {

    public String chatId;

    public String name;

    public Date dateCreated;

    public Date dateUpdated;

    public boolean locked;

    public int newMessagesCount;

    public int chatType;

    public boolean favorite;

    public String channelSipEndpoint;
}
