/*
 * Plain holder for one chat member's display name, member id and number.
 */
package com.framework.core.sip.chat;

public final class ChatMember {
    public String displayName;
    public String memberId;
    public String number;
}
