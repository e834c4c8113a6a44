/*
 * Parses a chat-call XML payload into a ChatStates object holding the chat id and a map from
 * status element names to integers. parse delegates to parseChatCall, which builds a DOM, reads
 * the direct children of the first chatCall element, and returns the object even when parsing
 * fails partway, because every exception is swallowed.
 */
package com.framework.core.s.c.chat;

import com.framework.core.sip.chat.ChatStates;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.parser.MessageParser;
import com.framework.core.util.NumberUtils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class ChatCallParser implements MessageParser {

    @Override
    public final SipMessage parse(String data) {
        return parseChatCall(data);
    }

    private static ChatStates parseChatCall(String xml) {
        // Removing CR and LF before parsing keeps line breaks from turning into text children
        // under statuses, where every child becomes a map key; it also strips them from text
        // values such as chatId.
        xml = xml.replace("\r", "").replace("\n", "");
        ChatStates parseObject = new ChatStates();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // With this feature set, input containing a DOCTYPE declaration makes db.parse
                // throw, and the swallowed exception returns a ChatStates with nothing filled in.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // not every parser supports this feature
            }
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            Document doc = db.parse(is);

            NodeList chatCalls = doc.getElementsByTagName("chatCall");
            // Only the first chatCall element is read; if there is none, item(0) is null, the next
            // call throws, and the caller gets a ChatStates with no fields set.
            Node chatCall = chatCalls.item(0);
            NodeList children = chatCall.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node item = children.item(i);
                String nodeName = item.getNodeName();
                if ("chatId".equalsIgnoreCase(nodeName)) {
                    parseObject.chatId = item.getTextContent();
                }
                if ("statuses".equalsIgnoreCase(nodeName)) {
                    Map<String, Integer> statuses = new HashMap<>();
                    NodeList children1 = item.getChildNodes();
                    for (int j = 0; j < children1.getLength(); j++) {
                        Node item1 = children1.item(j);
                        // Each child maps its node name to its parsed text, e.g.
                        // <online>2</online> gives online=2; a repeated name keeps the last value,
                        // and any text node between elements would be keyed as #text.
                        statuses.put(item1.getNodeName(), NumberUtils.parseIntOrDefault(item1.getTextContent()));
                    }
                    parseObject.states = statuses;
                }
            }
        } catch (Exception e) { /* ignore */ }
        return parseObject;
    }
}
