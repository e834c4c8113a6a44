/*
 * Mutable SIP message that carries a chat's id and name, and a state that starts at -1.
 */
package com.framework.core.sip.chat;

import com.framework.core.sip.message.SipMessage;

public class ChatItem implements SipMessage {

    public String chatId;
    public String name;
    public int state = -1;

}
