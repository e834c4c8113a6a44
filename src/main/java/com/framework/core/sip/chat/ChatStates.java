/*
 * SIP message that maps string keys to int states for a single chat id.
 */
package com.framework.core.sip.chat;

import com.framework.core.sip.message.SipMessage;

import java.util.Map;

public class ChatStates implements SipMessage {

    public String chatId;
    public Map<String, Integer> states;

    /**
     * Each field ends with CRLF, and a null map prints as an empty value rather than "null".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("chatId: ").append(chatId).append("\r\n")
                .append("states: ").append(states == null ? "" : states.toString()).append("\r\n");
        return sb.toString();
    }

}
