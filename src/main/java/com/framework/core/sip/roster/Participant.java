/*
 * Roster entry for one conference member, with its name, number, status, member id, organizer and
 * hold stored as strings and set through the setters below. toString joins the labelled fields
 * with no separator between them.
 */
package com.framework.core.sip.roster;

public final class Participant {
    public String name;
    public String number;
    public String status;
    public String memberId;
    public String organizer;
    public String hold;

    private String mute;

    /**
     * CoordinatorMessage calls this once per member, putting each result on its own line. The mute
     * value appears here even though it has no setter in this class.
     */
    public final String toString() {
        return "name = " + name +
                "number = " + (number) +
                "status = " + status +
                "memberId = " + memberId +
                "organizer = " + organizer +
                "mute = " + mute +
                "hold = " + hold;
    }

    // Setters for the coordinator parser.

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public void setHold(String hold) {
        this.hold = hold;
    }
}
