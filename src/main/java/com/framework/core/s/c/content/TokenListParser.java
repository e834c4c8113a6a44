/*
 * Extracts token values from the text of the first messagecontent element into a
 * LockboxDownloadMessage. parse delegates to parseMessageContent, which builds the DOM and hands
 * the text to splitTokens; any failure, including a malformed token entry, is logged without the
 * input and leaves tokens unset.
 */
package com.framework.core.s.c.content;

import com.framework.core.logging.Logger;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.message.empty.LockboxDownloadMessage;
import com.framework.core.sip.parser.MessageParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class TokenListParser implements MessageParser {

    private final Logger logger;

    public TokenListParser(Logger logger) {
        this.logger = logger;
    }

    @Override
    public final SipMessage parse(String xml) {
        return parseMessageContent(xml);
    }

    private LockboxDownloadMessage parseMessageContent(String xml) {
        LockboxDownloadMessage msgObj = new LockboxDownloadMessage();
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
            NodeList nodes = doc.getElementsByTagName("messagecontent");
            Node node = nodes.item(0);
            // getTextContent joins the text of all descendants, so nested markup inside
            // messagecontent is flattened into one string before splitting.
            String tokenString = node.getTextContent();
            msgObj.tokens = splitTokens(tokenString);
        } catch (Exception e) {
            // the message carries tokens, so it is not written to the log
            logger.error(this.getClass().getSimpleName(), "Failed to parse message from XML", e);
        }
        return msgObj;
    }

    /**
     * Each comma-separated entry contributes the text between its first token= marker and any
     * second one, e.g. "token=a,token=b" gives [a, b]. An entry without the marker has no index 1,
     * so split[1] throws and the exception reaches parseMessageContent, discarding the partial
     * list.
     */
    private static List<String> splitTokens(String token) {
        List<String> list = new ArrayList<>();
        if (token.contains(",")) {
            for (String s : Arrays.asList(token.split(","))) {
                String[] split = s.split("token=");
                list.add(split[1]);
            }
        } else {
            String[] split = token.split("token=");
            list.add(split[1]);
        }
        return list;
    }
}
