/*
 * Turns a raw XML string into a CoordinatorMessage holding the coordinator's name and number plus
 * one Participant per user element. parse delegates to a static helper, which builds a DOM and
 * reads attributes from the first coordinator element. It then walks the user elements in document
 * order, copying name, number, status, memberid, organizer and hold when present. Failures
 * anywhere are swallowed, so the returned message may be only partly filled, for example with a
 * name set but no member list.
 */
package com.framework.core.conference.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.message.coordinator.CoordinatorMessage;
import com.framework.core.sip.parser.MessageParser;
import com.framework.core.sip.roster.Participant;

public final class CoordinatorXmlParser implements MessageParser {

    @Override
    public final SipMessage parse(String message) {
        return parseCoordinator(message);
    }

    /**
     * Парсинг входящего xml
     *
     * @param rawMessage xml
     * @return CoordinatorMessage
     */

    private static CoordinatorMessage parseCoordinator(final String rawMessage) {
        // Created outside the try so partial results survive an exception and are still returned.
        final CoordinatorMessage message = new CoordinatorMessage();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // external entities resolve to empty content
            db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            InputSource is = new InputSource();
            StringReader sr = new StringReader(rawMessage);
            is.setCharacterStream(sr);
            Document doc = db.parse(is);

            NodeList nl = doc.getElementsByTagName("coordinator");
            // Only the first coordinator element counts. With none, item(0) is null and
            // getAttributes throws; the catch below absorbs this and the message comes back empty.
            Node coordinator = nl.item(0);
            NamedNodeMap attributes = coordinator.getAttributes();

            // When the map is null, neither the coordinator fields nor the member list are set.
            if (null != attributes) {
                //name
                if (null != attributes.getNamedItem("name"))
                    message.setName(attributes.getNamedItem("name").getNodeValue());
                //Номер
                if (null != attributes.getNamedItem("number"))
                    message.setNumber(attributes.getNamedItem("number").getNodeValue());
                //sessionId: the value is read but not stored
                if (null != attributes.getNamedItem("sessionid"))
                    attributes.getNamedItem("sessionid").getNodeValue();

                // getElementsByTagName searches the whole document, so user elements are collected
                // wherever they sit, not just under the coordinator, and in document order. For
                // example, three user elements give a three-entry list in the same order.
                NodeList nodeList = doc.getElementsByTagName("user");
                List<Participant> members = new ArrayList<>();
                //Список участников
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Participant participant = new Participant();
                    // Reuses the attributes variable for the current user element, since the
                    // coordinator's attributes are not read after this point.
                    attributes = nodeList.item(i).getAttributes();
                    if (null != attributes.getNamedItem("name"))
                        participant.setName(attributes.getNamedItem("name").getNodeValue());
                    if (null != attributes.getNamedItem("number"))
                        participant.setNumber(attributes.getNamedItem("number").getNodeValue());
                    if (null != attributes.getNamedItem("status"))
                        participant.setStatus(attributes.getNamedItem("status").getNodeValue());
                    if (null != attributes.getNamedItem("memberid"))
                        participant.setMemberId(attributes.getNamedItem("memberid").getNodeValue());
                    if (null != attributes.getNamedItem("organizer"))
                        participant.setOrganizer(attributes.getNamedItem("organizer").getNodeValue());
                    if (null != attributes.getNamedItem("hold"))
                        participant.setHold(attributes.getNamedItem("hold").getNodeValue());
                    // A Participant is added for every user element, even one with none of the
                    // recognised attributes, so the list length equals the user count.
                    members.add(participant);
                }
                // Assigned only after the loop completes; an exception partway through leaves the
                // members unset while name and number stay filled.
                message.setMembers(members);
            }
        } catch (Exception ignore) {
        }
        return message;
    }
}
