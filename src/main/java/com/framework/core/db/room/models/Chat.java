/*
 * Plain holder for one chat's fields, with public mutable fields and no behaviour.
 */
package com.framework.core.db.room.models;

import java.util.Date;

public final class Chat {

    public String chatId;

    public String chatName;

    public Date created;

    public Date updated;

    public boolean isLocked;

    public int unviewedCounter;

    public int chatType;

    public boolean isFavorite;

    public String channelSipEndpoint;
}
