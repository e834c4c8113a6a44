package com.framework.core.s.c.content;

import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.message.empty.EmptyMessage;
import com.framework.core.sip.parser.MessageParser;

/**
 * Parser that ignores the input and always returns an empty message.
 */
public final class EmptyMessageParser implements MessageParser {


    @Override
    public final SipMessage parse(String xml) {
        // A new instance is made on each call, so callers never share a returned message.
        return new EmptyMessage();
    }
}
