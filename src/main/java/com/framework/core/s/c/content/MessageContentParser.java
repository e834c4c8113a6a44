/*
 * Reads a comma-separated token list from an attribute of the first message element into a
 * LockboxDeleteMessage. parse delegates to parseMessageContent, and any failure is logged through
 * the injected Logger while the message is still returned.
 */
package com.framework.core.s.c.content;

import com.framework.core.logging.Logger;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.message.empty.LockboxDeleteMessage;
import com.framework.core.sip.parser.MessageParser;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class MessageContentParser implements MessageParser {

    private final Logger logger;

    public MessageContentParser(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public final SipMessage parse(String xml) {
        return parseMessageContent(xml);
    }

    /**
     * The list comes from the messagecontent attribute of the first message element. A missing
     * element or attribute throws, the full input is logged, and tokens stays unset.
     */
    private LockboxDeleteMessage parseMessageContent(String xml) {
        LockboxDeleteMessage msgObj = new LockboxDeleteMessage();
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
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName("message");
            Node node = nodes.item(0);

            NamedNodeMap items = node.getAttributes();
            // The value is used as read, so spaces around commas stay part of each token, e.g. "a,
            // b" gives [a, " b"].
            final String messageContent = items.getNamedItem("messagecontent").getNodeValue();
            // The comma test picks the list shape: "a,b" gives [a, b] and "a" gives [a].
            // String.split drops trailing empty entries, so "a,b," also gives [a, b], while ",a"
            // gives an empty first token; both list shapes are fixed-size.
            msgObj.tokens = messageContent.contains(",") ? Arrays.asList(messageContent.split(",")) : Collections.singletonList(messageContent);
        } catch (Exception e) {
            logger.error(this.getClass().getSimpleName(), "Failed to parse message\n" + xml + "\nfrom XML", e);
        }
        return msgObj;
    }
}
