package com.framework.core.sip.parser.generic;

import com.framework.core.s.c.content.EmptyMessageParser;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.parser.MessageParser;

/**
 * Message type 4: the lockbox wipe push, an EmptyMessage whatever the body holds.
 */
public final class MessageFourParser implements MessageParser {

    private final MessageParser parser = new EmptyMessageParser();

    @Override
    public final SipMessage parse(String xml) {
        return parser.parse(xml);
    }
}
