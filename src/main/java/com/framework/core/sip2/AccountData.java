/*
 * Mutable holder of the fields sendChatInvite turns into one chat invite per user name.
 */
package com.framework.core.sip2;

import java.util.Set;

public final class AccountData {
    public String domain;
    public Set<String> userNames;
    public String displayName;
    public String sender;
    public String chat;
    public String organizer;
    public boolean joinCall;
    public int accountId;
}
