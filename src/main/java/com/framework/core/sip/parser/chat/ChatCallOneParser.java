package com.framework.core.sip.parser.chat;

import com.framework.core.sip.chat.ChatItem;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.parser.MessageParser;
import com.framework.core.util.NumberUtils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A chatCall body of type 1: the call state of one participant (chatId, name = the participant's
 * SIP endpoint, state) read into a ChatItem. Like the other parsers it never throws; what could
 * not be read stays unset.
 */
public final class ChatCallOneParser implements MessageParser {

    @Override
    public final SipMessage parse(String xml) {
        ChatItem item = new ChatItem();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // not every parser supports this feature
            }
            Node chatCall = factory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)))
                    .getElementsByTagName("chatCall").item(0);
            NodeList children = chatCall.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                String name = child.getNodeName();
                if ("chatId".equalsIgnoreCase(name)) {
                    item.chatId = child.getTextContent();
                } else if ("name".equalsIgnoreCase(name)) {
                    item.name = child.getTextContent();
                } else if ("state".equalsIgnoreCase(name)) {
                    item.state = NumberUtils.parseIntOrDefault(child.getTextContent());
                }
            }
        } catch (Exception ignored) {
            // an unreadable body gives the item as filled so far
        }
        return item;
    }
}
