/*
 * Turns a raw XML string into a DtmfMessage. parse hands the text to a static helper, which builds
 * a DOM, takes the first conference element and copies its sessionid, from, to and dtmf attributes
 * into the message when they are present. Any parse or lookup failure is swallowed, so the caller
 * still gets a DtmfMessage, possibly with no fields set.
 */
package com.framework.core.conference.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.message.coordinator.DtmfMessage;
import com.framework.core.sip.parser.MessageParser;

public final class ConferenceXmlParser implements MessageParser {

    @Override
    public final SipMessage parse(String rawMessage) {
        return parseConference(rawMessage);
    }

    /**
     * Парсинг входящего dtmf
     *
     * @param rawMessage xml
     * @return DtmfMessage
     */
    private static DtmfMessage parseConference(final String rawMessage) {
        // Created before the try so that it is returned even when parsing throws, keeping any
        // fields set before the failure.
        final DtmfMessage dtmfMessage = new DtmfMessage();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // external entities resolve to empty content
            db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            InputSource is = new InputSource();
            StringReader sr = new StringReader(rawMessage);
            is.setCharacterStream(sr);

            Document doc = db.parse(is);
            NodeList nl = doc.getElementsByTagName("conference");
            // Only the first conference element is read. With none, item(0) is null and
            // getAttributes throws; the catch below absorbs this and an empty message is returned.
            Node conference = nl.item(0);

            NamedNodeMap attributes = conference.getAttributes();
            //sessionId
            if (null != attributes.getNamedItem("sessionid"))
                dtmfMessage.setSessionId(attributes.getNamedItem("sessionid").getNodeValue());
            //from
            if (null != attributes.getNamedItem("from"))
                dtmfMessage.setFrom(attributes.getNamedItem("from").getNodeValue());
            //to
            if (null != attributes.getNamedItem("to"))
                dtmfMessage.setTo(attributes.getNamedItem("to").getNodeValue());
            //DTMF
            if (null != attributes.getNamedItem("dtmf"))
                dtmfMessage.setDtmf(attributes.getNamedItem("dtmf").getNodeValue());

            sr.close();
        } catch (Exception ignore) {
        }
        return dtmfMessage;
    }
}
