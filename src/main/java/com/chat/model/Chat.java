/*
 * A message record tied to a Conversation. getParticipants unwraps each of the conversation's
 * Participants into its ParticipantInfo. hashCode depends only on id, while equals keeps identity
 * comparison.
 */
package com.chat.model;

import java.util.ArrayList;
import java.util.List;

public class Chat {
    public String id;
    public String title;
    public long timestamp;
    public long lastSeen;
    public Participant sender; // sender
    /**
     * Requires conversation and its participants list to be non-null. The result keeps the
     * participant order and drops roles.
     */
    public List<ParticipantInfo> getParticipants() {
        List<ParticipantInfo> result = new ArrayList<>(conversation.participants.size());
        for (Participant p : conversation.participants)
            result.add(p.info);

        return result;
    }

    public String body;
    public CallInfo2 attachment;

    public Conversation conversation;
    public int unreadCount;

    public MessageStatus status;
    public StatusInfo error;

    @Override
    public int hashCode() {
        // A null id hashes to 0, so all id-less chats share one bucket.
        return id == null ? 0 : id.hashCode();
    }

    public enum MessageStatus {RECEIVED, SENT, PENDING, FAILED, PROGRESS}
}
