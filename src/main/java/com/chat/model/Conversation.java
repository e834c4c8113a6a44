/*
 * A conversation record whose createdAt is stamped with the current time on construction. Two
 * conversations are equal when their ids match and they hold the same participants in any order,
 * where Participant equality compares endpoint and role.
 */
package com.chat.model;

import java.util.List;

public final class Conversation {
    public String id;
    public String name;
    public long createdAt;
    public long lastActivity;
    public int unreadCount;

    public List<Participant> participants;
    public Participant organizer;

    public boolean muted;
    public boolean archived;
    public int priority = 0;

    public String lastMessage;

    public Conversation() {
        createdAt = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Conversation that = (Conversation) o;
        // Requires this id to be non-null. hashCode is not overridden here, so equal conversations
        // can hash differently.
        return id.equals(that.id) && equalParticipants(that.participants);
    }

    /**
     * Both lists must be non-null and the same size, and other must contain every participant.
     * [A,B] equals [B,A], and since duplicates are not counted, [A,A] also equals [A,B].
     */
    private boolean equalParticipants(List<Participant> other) {
        return (
                (other != null) &&
                        (participants != null) &&
                        (other.size() == participants.size()) &&
                        (other.containsAll(participants))
        );
    }
}
