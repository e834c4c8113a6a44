/*
 * Hands each conference body to one ConferenceXmlParser, made with this parser and kept for its
 * whole life, and returns whatever that parser produces unchanged.
 */
package com.framework.core.sip.parser.conference;

import com.framework.core.conference.xml.ConferenceXmlParser;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.parser.MessageParser;

/**
 * A conference body, read by ConferenceXmlParser into a DtmfMessage.
 */
public final class ConferenceParser implements MessageParser {

    private final MessageParser parser = new ConferenceXmlParser();

    @Override
    public final SipMessage parse(String xml) {
        return parser.parse(xml);
    }
}
