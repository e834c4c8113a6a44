/*
 * Hands each chatItem body to one ChatMessageParser, made with this parser and kept for its whole
 * life, and returns whatever that parser produces unchanged.
 */
package com.framework.core.sip.parser.chat;

import com.framework.core.s.c.chat.ChatMessageParser;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.parser.MessageParser;

/**
 * A chatItem body, read by ChatMessageParser into a CallMessage.
 */
public final class ChatItemParser implements MessageParser {

    private final MessageParser parser = new ChatMessageParser();

    @Override
    public final SipMessage parse(String xml) {
        return parser.parse(xml);
    }
}
