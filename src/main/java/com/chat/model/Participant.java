/*
 * Pairs a ParticipantInfo with a role that defaults to PARTICIPANT. Two participants are equal
 * only when their infos match (same sipEndpoint) and their roles match. hashCode uses info alone,
 * which keeps it consistent with equals.
 */
package com.chat.model;

public final class Participant {

    public enum Role {
        ORGANIZER,
        PARTICIPANT
    }

    public ParticipantInfo info;
    public Role role = Role.PARTICIPANT;

    /**
     * Leaves info null, so equals and hashCode fail until info is assigned.
     */
    public Participant(){}

    public Participant(ParticipantInfo info, Role role) {
        this.info = info;
        this.role = role;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Participant that = (Participant) o;
        // The role check means the same user as ORGANIZER and as PARTICIPANT are unequal, yet they
        // share a hash code.
        return info.equals(that.info) && role == that.role;
    }

    @Override
    public int hashCode() {
        return info.hashCode();
    }
}
