/*
 * Hands each type 3 body to a MessageContentParser built once in the constructor and returns its
 * result unchanged.
 */
package com.framework.core.sip.parser.generic;

import com.framework.core.logging.Logger;
import com.framework.core.s.c.content.MessageContentParser;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.parser.MessageParser;

/**
 * Message type 3: the lockbox delete push, read by MessageContentParser into a LockboxDeleteMessage.
 */
public final class MessageThreeParser implements MessageParser {

    private final MessageParser parser;

    /**
     * The logger goes only to the inner MessageContentParser; this class logs nothing itself.
     */
    public MessageThreeParser(Logger logger) {
        parser = new MessageContentParser(logger);
    }

    @Override
    public final SipMessage parse(String xml) {
        return parser.parse(xml);
    }
}
