/*
 * Plain data holder for one chat call: its ids, title and subject, plus its coordinator, invitee
 * and participant lists. State and timestamp start at -1.
 */
package com.framework.core.sip.chat;

import java.util.List;

public final class ChatCallInfo {

    public String chatId;
    public String callId;
    public String callTitle;
    public String subject;
    public ChatMember coordinator;
    public List<ChatMember> invitees;
    public List<ChatMember> participants;
    public int state = -1;
    public long timestamp = -1L;

}
