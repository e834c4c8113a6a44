/*
 * Hands each coordinator body to one CoordinatorXmlParser, made with this parser and kept for its
 * whole life, and returns whatever that parser produces unchanged.
 */
package com.framework.core.sip.parser.conference;

import com.framework.core.conference.xml.CoordinatorXmlParser;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.parser.MessageParser;

/**
 * A coordinator body, read by CoordinatorXmlParser into a CoordinatorMessage.
 */
public final class CoordinatorParser implements MessageParser {

    private final MessageParser parser = new CoordinatorXmlParser();

    @Override
    public final SipMessage parse(String xml) {
        return parser.parse(xml);
    }
}
