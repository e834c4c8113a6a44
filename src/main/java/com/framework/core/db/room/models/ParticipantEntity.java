/*
 * Holds a user id, a display name and a SIP user name.
 */
package com.framework.core.db.room.models;

public final class ParticipantEntity {
    public String userId;

    public String userName;

    public String sipUserName;
}
