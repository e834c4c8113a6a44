package com.framework.core.db.room.models;

/**
 * Message model. sipMessageId and messageTimestamp match the columns added at version 10.
 */
public final class SwnDirectMessageEntity {

    public long id;

    public long dateCreated;

    public String sender;

    public String text;

    public String sipMessageId;

    public long messageTimestamp;

    // The geo_items row (version 11 on), as GeoDaoImpl binds and reads it.

    public long geoId;

    public long transactionId;

    public String rawMessage;

    public String callRemoteInfo;

    public String callSdp;
}
