/*
 * Carries a coordinator's name, number and session id together with its participant list, filled
 * in through the setters below. toString puts each labelled field on its own CRLF line, then
 * writes each member's own toString on a separate line.
 */
package com.framework.core.sip.message.coordinator;

import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.roster.Participant;

import java.util.ArrayList;
import java.util.List;

public class CoordinatorMessage implements SipMessage {

    public String coordinatorName;
    public String number;
    public String sessionId;
    /**
     * Starts empty rather than null, but setMembers can replace it with null.
     */
    public List<Participant> members = new ArrayList<>();

    public String toString() {
        return "coordinatorName: " + coordinatorName +
                "\r\nnumber: " + number +
                "\r\nsessionId: " + sessionId +
                "\r\nmembers: \r\n" +
                formatMembers(members);
    }

    /**
     * A null list returns null, which the concatenation in toString prints as "null". An empty
     * list gives an empty string.
     */
    private static String formatMembers(List<Participant> members) {
        if (members == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Participant member : members) {
            sb.append(member.toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    // Setters for the coordinator parser; the name is the coordinator's.

    public void setName(String name) {
        this.coordinatorName = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Replaces the list reference outright and does not merge with the existing members.
     */
    public void setMembers(List<Participant> members) {
        this.members = members;
    }
}
