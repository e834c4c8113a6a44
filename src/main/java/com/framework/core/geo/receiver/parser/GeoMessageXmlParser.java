/*
 * Builds a GeoItem from an XML geofence message. parseMessage parses the text with a DOM parser,
 * then reads the first requestuserlocation, geofence, geomethoddata and message elements by tag
 * name. It fills the GeoItem, GeoInfo and GeoShape builders from their attributes. The item starts
 * at GeoOptInState.NONE and GeoPromptType.NONE and keeps the raw message as its left-hand item,
 * which GeoReportSender treats as a message origin. Any failure, including a missing required
 * element or attribute, is logged and rethrown as ParseException.
 */
package com.framework.core.geo.receiver.parser;

import com.framework.core.common.TimeParser;
import com.framework.core.common.functional.ItemMap;
import com.framework.core.exception.ParseException;
import com.framework.core.geo.model.GeoInfo;
import com.framework.core.geo.model.GeoItem;
import com.framework.core.geo.model.GeoShape;
import com.framework.core.geo.state.GeoOptInState;
import com.framework.core.geo.state.GeoPromptType;
import com.framework.core.logging.Logger;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class GeoMessageXmlParser {

    private final GeoActionParser actionParser =
            new GeoActionParser();

    private final Logger logger;
    private final TimeParser timeParser;

    public GeoMessageXmlParser(
            Logger logger,
            TimeParser timeParser) {
        this.logger = logger;
        this.timeParser = timeParser;
    }

    public final GeoItem parseMessage(
            String message) throws ParseException {
        logger.info(getClass().getSimpleName(),
                "parse -> message = " + message);

        try {

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Reject DOCTYPE declarations so no external entities get resolved
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Not every parser supports this feature
            }
            DocumentBuilder db = dbf.newDocumentBuilder();

            // The parser reads the string's characters directly instead of decoding bytes.
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(message));

            Document doc = db.parse(is);
            GeoItem.Builder builder = GeoItem.builder();

            GeoInfo.Builder geoBuilder = GeoInfo.builder();
            GeoShape.Builder shapeBuilder = GeoShape.builder();

            // Attach item info
            builder.item(ItemMap.left(message));

            // Attach geoopt info
            geoBuilder.state(GeoOptInState.NONE).userState(GeoPromptType.NONE);
            NodeList gul = doc.getElementsByTagName("requestuserlocation");

            // Location is required only when a requestuserlocation element has uponreceipt="1"; a
            // missing element or attribute leaves the false set here.
            geoBuilder.requiresLocation(false);
            if(gul != null) {
                Node n = gul.item(0);
                if(n != null) {
                    NamedNodeMap attrs1 = n.getAttributes();
                    if(attrs1 != null) {
                        Node pair =
                                attrs1.getNamedItem("uponreceipt");

                        if (pair != null) {
                            boolean requiresLocation = pair.getNodeValue().equals("1");
                            geoBuilder.requiresLocation(requiresLocation);
                        }
                    }
                }
            }

            // The geofence, geomethoddata and message elements are required. If one of them, or an
            // attribute read from it, is absent, item(0) or getNamedItem returns null, and the
            // resulting NullPointerException becomes a ParseException.
            Node geo = doc.getElementsByTagName("geofence").item(0);
            NamedNodeMap attrs = geo.getAttributes();

            // useroptin must be exactly "1" for opt-in to be required; geofenceaction goes through
            // GeoActionParser, so only CREATE or CANCEL pass.
            geoBuilder
                    .requiresOptIn(attrs.getNamedItem("useroptin").getNodeValue().equals("1"))
                    .geoAction(GeoActionParser.parseAction(attrs.getNamedItem("geofenceaction").getNodeValue()))
            ;

            Node geometh = doc.getElementsByTagName("geomethoddata").item(0);
            NamedNodeMap geoattrs = geometh.getAttributes();

            // These two attributes are optional and fall back to empty strings below.
            Node geoOptInPrompt = geoattrs.getNamedItem("geooptinprompt");
            Node geoAltMessage = geoattrs.getNamedItem("geoaltmessage");

            shapeBuilder
                    .lat(Double.parseDouble(geoattrs.getNamedItem("lat").getNodeValue()))
                    .lng(Double.parseDouble(geoattrs.getNamedItem("long").getNodeValue()))
                    .radius(Float.parseFloat(geoattrs.getNamedItem("radiusinmeters").getNodeValue()));

            geoBuilder
                    .expiryTime(timeParser.parse(geoattrs.getNamedItem("expirytime").getNodeValue()))
                    .optInPromptMessage(geoOptInPrompt != null ? geoOptInPrompt.getNodeValue() : "")
                    .altMessage(geoAltMessage != null ? geoAltMessage.getNodeValue() : "");

            Node geoMessage = doc.getElementsByTagName("message").item(0);
            NamedNodeMap messageAttrs = geoMessage.getAttributes();

            // smi serves as the geofence id of both the item and its GeoInfo. Both values must be
            // whole decimal numbers within long range, or parseLong throws.
            long smi = Long.parseLong(messageAttrs.getNamedItem("smi").getNodeValue());
            long tranid = Long.parseLong(messageAttrs.getNamedItem("tran_id").getNodeValue());

            builder
                    .geoId(smi)
                    .transactionId(tranid)
            ;

            geoBuilder.geoId(smi);
            geoBuilder.geoShape(shapeBuilder.build());

            builder.geoInfo(geoBuilder.build());


            return builder.build();

        } catch(Exception e) {
            logger.error(getClass().getSimpleName(),
                    "Failed to parse a message with geofence", e);
            throw new ParseException(e);
        }
    }

}
