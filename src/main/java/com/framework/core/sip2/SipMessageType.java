/*
 * Classifies an XML SIP body into one of ten int codes by inspecting the first protostart element.
 * The first child's tag selects chatItem, conference or coordinator, or chatCall when a nested
 * type of 1 or 2 is present. Failing those, any message child with a numeric type attribute from 1
 * to 4 selects messageOne to messageFour. Anything else, including malformed XML, yields
 * unknownType. The controller calls isGeofence first to filter bodies, then parseMessageType on
 * the rest.
 */
package com.framework.core.sip2;

import com.framework.core.logging.Logger;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class SipMessageType {
    public static final int messageOne;
    public static final int messageTwo;
    public static final int messageThree;
    public static final int messageFour;
    public static final int conference;
    public static final int coordinator;
    public static final int chatItem;
    public static final int chatCallTwo;
    public static final int chatCallOne;
    public static final int unknownType;
    /**
     * Every code in declaration order with unknownType last. Outside code reaches it only through
     * copyTypes.
     */
    private static final int[] allTypes;

    /**
     * Returns a clone, so callers can modify the result without changing the shared array.
     */
    public static int[] copyTypes() {
        return allTypes.clone();
    }

    /**
     * Never throws: any reader or parser exception, including one caused by a null message, is
     * logged and turns into unknownType.
     */
    @Deprecated
    public static int parseMessageType(Logger logger, String message) {
        try {
            // Builds a new factory and builder on every call, so calls share no parser state.
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            try {
                // Reject DOCTYPE declarations so external entities are never resolved
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Fallback for parsers that lack that feature: entity references are kept as nodes
                // instead of being expanded.
                builderFactory.setExpandEntityReferences(false);
            }
            DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(message));
            Document doc = documentBuilder.parse(is);
            // Takes the first protostart in document order at any depth and ignores any later
            // ones.
            NodeList elements = doc.getElementsByTagName("protostart");
            Node chatElement = elements.item(0);
            if (chatElement == null) {
                return unknownType;
            }

            NodeList protostarts = chatElement.getChildNodes();
            // item(0) is the first child node of any kind. Whitespace between tags becomes a text
            // node, so a pretty-printed "<protostart>\n<chatItem/>" fails the tag checks below.
            // The message loop still works because it scans every child.
            Node protostart = protostarts.item(0);
            if (protostart == null) {
                return unknownType;
            }

            if (protostart.getNodeName().equalsIgnoreCase("chatItem")) {
                return chatItem;
            }

            // Example: <chatCall><type>2</type></chatCall> gives chatCallTwo (8). Any other or
            // non-numeric type falls through; the conference and coordinator checks then fail, so
            // the result is unknownType unless a message sibling follows.
            if (protostart.getNodeName().equalsIgnoreCase("chatCall")) {
                NodeList properties = protostart.getChildNodes();
                for (int i = 0; i < properties.getLength(); i++) {
                    Node node = properties.item(i);
                    String name = node.getNodeName();
                    String value = node.getTextContent();
                    if ("type".equalsIgnoreCase(name)) {
                        try {
                            // parseInt rejects surrounding whitespace, so a value such as " 2" is
                            // skipped silently.
                            int type = Integer.parseInt(value);
                            switch (type) {
                                case 1:
                                    return chatCallOne;
                                case 2:
                                    return chatCallTwo;
                            }
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
            if (protostart.getNodeName().equalsIgnoreCase("conference")) {
                return conference;
            }

            if (protostart.getNodeName().equalsIgnoreCase("coordinator")) {
                return coordinator;
            }

            // Scans every protostart child, so a message element does not have to come first.
            // Example: <message type="3"/> gives messageThree (3). An unparsable type attribute is
            // logged and the scan moves on to the next sibling.
            for (int i = 0; i < protostarts.getLength(); i++) {
                if (protostarts.item(i).getNodeName().equalsIgnoreCase("message")) {
                    Node type = protostarts.item(i).getAttributes().getNamedItem("type");
                    if (type != null) {
                        try {
                            switch (Integer.valueOf(type.getNodeValue())) {
                                case 1:
                                    return messageOne;
                                case 2:
                                    return messageTwo;
                                case 3:
                                    return messageThree;
                                case 4:
                                    return messageFour;
                            }
                        } catch (Exception e) {
                            logger.info("SipMessageType", "Unable to parse message type, e = " + e.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Reached for malformed XML or a null message.
            logger.info("SipMessageType", "Unable to parse xml, e = " + e.toString());
        }
        return unknownType;
    }

    static {
        // Codes 1 to 10 are assigned when the class initialises. They are not constant
        // expressions, so other classes read them at run time and cannot use them as switch
        // labels.
        messageOne = 1;
        messageTwo = 2;
        messageThree = 3;
        messageFour = 4;
        conference = 5;
        coordinator = 6;
        chatItem = 7;
        chatCallTwo = 8;
        chatCallOne = 9;
        unknownType = 10;
        allTypes = new int[]{messageOne, messageTwo, messageThree, messageFour, conference, coordinator, chatItem, chatCallTwo, chatCallOne, unknownType};
    }

    /**
     * Substring test on the raw text with no XML parsing, so it also matches the marker inside
     * text or comments. It throws if message is null.
     */
    public static boolean isGeofence(String message) {
        return message.contains("<geofence");
    }

    /**
     * Only code in this package can call it, and every member of the class is static.
     */
    protected SipMessageType() {
    }
}
