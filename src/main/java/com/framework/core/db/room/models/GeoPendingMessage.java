/*
 * Plain holder with public mutable fields for a pending location message: coordinates, accuracy,
 * send and retry state, and SIP message id and timestamp, followed by a second group of fields
 * whose meaning the existing note describes.
 */
package com.framework.core.db.room.models;

import java.util.Date;

public final class GeoPendingMessage {
    public long id;

    public double latitude;

    public double longitude;

    public Date timestamp;

    public float accuracy;

    public boolean isSent;

    public Date sentDate;

    public boolean isDelivered;

    /**
     * The count starts at 0 and nothing in this class changes it.
     */
    public int retryCount;

    public String text;

    public int priority;

    public int status;

    public String sipMessageId;

    public long messageTimestamp;

    // The geo_nodes row (version 11 on), as GeoDaoImpl binds and reads it.

    public long geoId;

    public int state;

    public int userState;

    public int action;

    public float radius;

    public Date expiryTime;

    public String optInPromptMessage;

    public String alternativeMessage;

    public boolean requiresOptIn;

    public boolean requiresLocation;

    public Date updateTime;
}
