/*
 * Parses a SIP message XML payload into an ExpressMessage, taking metadata from attributes of the
 * first message element and text from the first messagecontent and subject elements. parse
 * delegates to parseMessage, which null-checks each element and attribute, so an absent one simply
 * leaves its field at its default. A malformed document, or one with a DOCTYPE, ends in the catch,
 * which logs the full input and returns the message as filled so far.
 */
package com.framework.core.s.c.sip;

import com.framework.core.logging.Logger;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.message.express.ExpressMessage;
import com.framework.core.sip.parser.MessageParser;
import com.framework.core.util.NumberUtils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class SipMessageParser implements MessageParser {

    private final Logger logger;

    public SipMessageParser(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public final SipMessage parse(String xml) {
        return parseMessage(xml);
    }

    private ExpressMessage parseMessage(String xml) {
        ExpressMessage msgObj = new ExpressMessage();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // not every parser supports this feature
            }
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            Document doc;
            doc = db.parse(is);
            // getElementsByTagName searches all descendants in document order, so the first
            // message element is used wherever it is nested.
            NodeList nodes = doc.getElementsByTagName("message");
            Node node = nodes.item(0);
            if (node != null) {
                NamedNodeMap items = node.getAttributes();
                if (items.getNamedItem("sipmsgid") != null) {
                    msgObj.sipMessageId = items.getNamedItem("sipmsgid").getNodeValue();
                }
                if (items.getNamedItem("vanish") != null) {
                    // needVanish is true only when the value parses to 1, e.g. vanish="1";
                    // vanish="2" gives false.
                    msgObj.needVanish = NumberUtils.parseIntOrDefault(items.getNamedItem("vanish").getNodeValue()) == 1;
                }
                if (items.getNamedItem("smi") != null) {
                    // smi and tran_id are parsed as longs, unlike vanish, so values beyond the int
                    // range are kept.
                    msgObj.smi = NumberUtils.parseLongOrDefault(items.getNamedItem("smi").getNodeValue());
                }
                if (items.getNamedItem("tran_id") != null) {
                    msgObj.transactionId = NumberUtils.parseLongOrDefault(items.getNamedItem("tran_id").getNodeValue());
                }
                if (items.getNamedItem("sender_name") != null) {
                    msgObj.caller = items.getNamedItem("sender_name").getNodeValue();
                }
            }
            NodeList nodes1 = doc.getElementsByTagName("messagecontent");
            Node node1 = nodes1.item(0);
            if (node1 != null) {
                // getTextContent concatenates all descendant text, so markup inside messagecontent
                // is flattened rather than preserved.
                msgObj.messageContent = node1.getTextContent();
            }
            NodeList nodes2 = doc.getElementsByTagName("subject");
            Node node2 = nodes2.item(0);
            if (node2 != null) {
                msgObj.subject = node2.getTextContent();
            }
        } catch (Exception e) {
            logger.error(this.getClass().getSimpleName(), "Failed to parse message\n" + xml + "\nfrom XML", e);
        }
        return msgObj;
    }
}
