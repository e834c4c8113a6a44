/*
 * Turns a chatItem XML payload into a CallMessage, filling it from the direct children of the
 * first chatItem element. parseChatItem dispatches each child by name prefix to small helpers:
 * parseChat builds the chat description, parseSender and parseParticipants build members,
 * parseUserInfo and parseMedia build status and media parts, and parseDate converts timestamps to
 * epoch milliseconds. Each helper catches its own exceptions and returns what it filled so far, so
 * a bad sub-element leaves only that part incomplete, while a failure in the outer parse is logged
 * and the partly filled message is still returned.
 */
package com.framework.core.s.c.chat;

import com.chat.model.CallInfo2;
import com.chat.model.StatusInfo;
import com.framework.core.logging.Log;
import com.framework.core.sip.chat.ChatCallInfo;
import com.framework.core.sip.chat.ChatMember;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.message.call.CallMessage;
import com.framework.core.sip.parser.MessageParser;
import com.framework.core.util.NumberUtils;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class ChatMessageParser implements MessageParser {
    
    @Override
    public final SipMessage parse(String data) {
        return parseChatItem(data);
    }

    private static CallMessage parseChatItem(String xml) {
        Log.getInstance().log("ChatMessageParser", "ChatMessageParser -> parse");
        CallMessage parseObject = new CallMessage();
        // The raw input is stored in roomId before any parsing, so it is present even when the XML
        // cannot be parsed.
        parseObject.roomId = xml;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // A DOCTYPE in the input makes db.parse throw, which is logged below, leaving only
                // roomId set.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // not every parser supports this feature
            }
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName("chatItem");
            // Only the first chatItem element is used; if it is absent, node is null,
            // getChildNodes throws, and the failure is logged.
            Node node = nodes.item(0);
            NodeList items = node.getChildNodes();
            // Branches test name prefixes in order and the first match wins, so any child whose
            // name begins with chat goes to parseChat; a later sibling that hits the same branch
            // overwrites the earlier value.
            for (int i = 0; i < items.getLength(); i++) {
                if (items.item(i).getNodeName().startsWith("chat")) {
                    parseObject.chatCall = parseChat(items.item(i));
                } else if (items.item(i).getNodeName().startsWith("message")) {
                    parseObject.sessionId = items.item(i).getTextContent();
                } else if (items.item(i).getNodeName().startsWith("dateCreated")) {
                    parseObject.timestamp = parseDate(items.item(i)
                            .getTextContent());
                } else if (items.item(i).getNodeName().startsWith("type")) {
                    parseObject.type = NumberUtils.parseIntOrDefault(items.item(i).getTextContent());
                } else if (items.item(i).getNodeName().startsWith("sender")) {
                    // parseSender gets the first child of sender, so member fields come from that
                    // child's own children; an empty sender passes null, which parseSender
                    // catches, yielding an empty ChatMember.
                    parseObject.member = parseSender(items.item(i)
                            .getFirstChild());
                } else if (items.item(i).getNodeName().startsWith("userInfo")) {
                    parseObject.chatInfo = parseUserInfo(items.item(i));
                } else if (items.item(i).getNodeName().startsWith("media")) {
                    parseObject.chatStatus = parseMedia(items.item(i));
                } else if (items.item(i).getNodeName().startsWith("sipMessageId")) {
                    parseObject.callId = items.item(i).getTextContent();
                }
            }
            Log.getInstance().log("ChatMessageParser", "ChatItemParser -> fromXml. Parsed successfully");
        } catch (Exception e) {
            Log.getInstance().log("ChatMessageParser", "ChatMessageParser -> fromXml. Failed to parse a message " + e.toString());
        }
        return parseObject;
    }

    /**
     * Reads chat metadata from the direct children of node: name, dateCreated, chatId and
     * orginizer are matched by whole name ignoring case, the rest by case-sensitive prefix. An
     * exception partway returns the fields set up to that child.
     */
    private static ChatCallInfo parseChat(Node node) {
        ChatCallInfo chat = new ChatCallInfo();
        try {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i).getNodeName()
                        .equalsIgnoreCase("name")) {
                    chat.subject = children.item(i).getTextContent();
                } else if (children.item(i).getNodeName()
                        .equalsIgnoreCase("dateCreated")) {
                    chat.timestamp = parseDate(children.item(i).getTextContent());
                } else if (children.item(i).getNodeName()
                        .equalsIgnoreCase("chatId")) {
                    chat.chatId = children.item(i).getTextContent();
                } else if (children.item(i).getNodeName()
                        .equalsIgnoreCase("orginizer") && chat.state != 2) {
                    // the organizer is skipped when the type read so far is 2
                    chat.coordinator = parseSender(children.item(i).getFirstChild());
                } else if (children.item(i).getNodeName()
                        .startsWith("channelOrganizers")) {
                    // channelOrganizers fills participants and members fills invitees, both via
                    // parseParticipants; a repeated element replaces the earlier list instead of
                    // adding to it.
                    chat.participants = parseParticipants(children.item(i));
                } else if (children.item(i).getNodeName()
                        .startsWith("members")) {
                    chat.invitees = parseParticipants(children.item(i));
                } else if (children.item(i).getNodeName()
                        .startsWith("type")) {
                    // Because state gates the orginizer branch, document order matters: type 2
                    // followed by orginizer skips the organizer, while orginizer followed by type
                    // 2 keeps it.
                    chat.state = NumberUtils.parseIntOrDefault(children.item(i).getTextContent());
                } else if (children.item(i).getNodeName()
                        .startsWith("channelSipEndpoint")) {
                    // channelSipEndpoint and channelSipEnpoint are distinct prefixes, neither a
                    // prefix of the other, so each child sets at most one of callId and callTitle.
                    chat.callId = children.item(i).getTextContent();
                } else if (children.item(i).getNodeName()
                        .startsWith("channelSipEnpoint")) {
                    chat.callTitle = children.item(i).getTextContent();
                }
            }
        } catch (Exception e) {

        }
        return chat;
    }

    /**
     * Returns epoch milliseconds, or -1 when s is null or its start cannot be parsed with the
     * pattern, since the exception is swallowed and date stays null. A new SimpleDateFormat per
     * call means no formatter state is shared between calls.
     */
    private static long parseDate(String s) {
        String pattern = "yyyy-MM-dd'T'HH:mm:sszzz";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = format.parse(s);
        } catch (Exception e) {
        }

        long unixTime = -1;
        if (date != null) {
            unixTime = date.getTime();
        }
        return unixTime;
    }

    /**
     * Matches whole child names ignoring case; the a: prefix is compared as literal text of the
     * node name, so the same elements written with another prefix are not read.
     */
    private static ChatMember parseSender(Node c) {
        ChatMember parseObject = new ChatMember();
        try {
            NodeList children3 = c.getChildNodes();
            for (int j = 0; j < children3.getLength(); j++) {
                if (children3.item(j).getNodeName()
                        .equalsIgnoreCase("name")) {
                    parseObject.memberId = children3.item(j).getTextContent();
                } else if (children3.item(j).getNodeName()
                        .equalsIgnoreCase("a:sipUserName")) {
                    parseObject.displayName = children3.item(j).getTextContent();
                } else if (children3.item(j).getNodeName()
                        .equalsIgnoreCase("a:sipEndpoint")) {
                    parseObject.number = children3.item(j).getTextContent();
                }
            }
        } catch (Exception e) {

        }
        return parseObject;
    }

    private static StatusInfo parseUserInfo(Node k) {
        // Each of code, message and details keeps the value StatusInfo was constructed with when
        // its child is absent; the three prefixes don't overlap, so each child sets at most one
        // field.
        StatusInfo parseObject = new StatusInfo(-1);
        try {
            NodeList children6 = k.getChildNodes();
            for (int m = 0; m < children6.getLength(); m++) {

                if (children6.item(m).getNodeName()
                        .startsWith("action")) {
                    parseObject.code = NumberUtils.parseIntOrDefault(children6.item(m).getTextContent());
                }
                if (children6.item(m).getNodeName()
                        .startsWith("started")) {
                    parseObject.message = children6.item(m).getTextContent();
                }
                if (children6.item(m).getNodeName()
                        .startsWith("duration")) {
                    parseObject.details = children6.item(m).getTextContent();
                }
            }
        } catch (Exception e) {

        }
        return parseObject;
    }

    /**
     * Matching is by case-sensitive prefix, so a child such as nameX also fills fileName, and a
     * later match overwrites an earlier one.
     */
    private static CallInfo2 parseMedia(Node k) {
        CallInfo2 parseObject = new CallInfo2();
        try {
            NodeList children6 = k.getChildNodes();
            for (int m = 0; m < children6.getLength(); m++) {

                if (children6.item(m).getNodeName()
                        .startsWith("url")) {
                    parseObject.url = children6.item(m).getTextContent();
                } else if (children6.item(m).getNodeName()
                        .startsWith("name")) {
                    parseObject.fileName = children6.item(m).getTextContent();
                } else if (children6.item(m).getNodeName()
                        .startsWith("mimeType")) {
                    parseObject.mimeType = children6.item(m).getTextContent();
                }
            }
        } catch (Exception e) {

        }
        return parseObject;
    }

    /**
     * Adds one ChatMember per child named participantInfo, ignoring case, passing the element
     * itself to parseSender rather than its first child; no matches gives an empty list, and an
     * exception keeps the members added before it.
     */
    private static List<ChatMember> parseParticipants(Node k) {
        List<ChatMember> parseObjects = new ArrayList<>();
        try {
            NodeList children6 = k.getChildNodes();
            for (int m = 0; m < children6.getLength(); m++) {
                if (children6.item(m).getNodeName()
                        .equalsIgnoreCase("participantInfo")) {
                    parseObjects.add(parseSender(children6.item(m)));
                }
            }
        } catch (Exception e) {

        }
        return parseObjects;
    }
}
