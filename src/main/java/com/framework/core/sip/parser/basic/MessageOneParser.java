/*
 * Each instance builds its own SipMessageParser with the given logger, and parse hands the XML
 * straight to it and returns its result unchanged.
 */
package com.framework.core.sip.parser.basic;

import com.framework.core.logging.Logger;
import com.framework.core.s.c.sip.SipMessageParser;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.parser.MessageParser;

/**
 * Message type 1: an express message, read by SipMessageParser into an ExpressMessage.
 */
public final class MessageOneParser implements MessageParser {

    /**
     * Held only through the MessageParser interface, so parse is the only call made on it.
     */
    private final MessageParser parser;

    public MessageOneParser(Logger logger) {
        parser = new SipMessageParser(logger);
    }

    @Override
    public final SipMessage parse(String xml) {
        return parser.parse(xml);
    }
}
