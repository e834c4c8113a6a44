package com.framework.core.sip.parser.generic;

import com.framework.core.logging.Logger;
import com.framework.core.s.c.content.TokenListParser;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.parser.MessageParser;

/**
 * Message type 2: the lockbox download push, read by TokenListParser into a LockboxDownloadMessage.
 */
public final class MessageTwoParser implements MessageParser {

    private final MessageParser parser;

    public MessageTwoParser(Logger logger) {
        parser = new TokenListParser(logger);
    }

    @Override
    public final SipMessage parse(String xml) {
        return parser.parse(xml);
    }
}
