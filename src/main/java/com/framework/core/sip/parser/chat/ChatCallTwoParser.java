package com.framework.core.sip.parser.chat;

import com.framework.core.s.c.chat.ChatCallParser;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.parser.MessageParser;

/**
 * A chatCall body of type 2 (the organizer's statuses of all legs), read by ChatCallParser into
 * a ChatStates.
 */
public final class ChatCallTwoParser implements MessageParser {

    private final MessageParser parser = new ChatCallParser();

    @Override
    public final SipMessage parse(String xml) {
        return parser.parse(xml);
    }
}
