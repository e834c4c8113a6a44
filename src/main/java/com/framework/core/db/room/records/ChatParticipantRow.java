/*
 * Flat holder for one participant row, with id, names and role.
 */
package com.framework.core.db.room.records;

public final class ChatParticipantRow {
    public String participantId;
    public String sipUserName;
    public String userName;
    public int participantRole;
}
