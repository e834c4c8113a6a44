/*
 * Builds a GeoItem from the SDP of a geo call. parseCallInfo scans the CRLF-separated SDP lines
 * for four attribute prefixes. It reads the transaction id from a=swninbound and the geofence
 * fields from the '#'-separated terms of a=swnlocate, and takes the opt-in prompt and alternative
 * message with CDATA markers removed. The item starts at GeoOptInState.NONE and GeoPromptType.NONE
 * and keeps the GeoCallInfo as its right-hand item, which GeoReportSender treats as a voice
 * origin. Any failure is logged and rethrown as ParseException.
 */
package com.framework.core.geo.receiver.parser;

import com.framework.core.common.TimeParser;
import com.framework.core.common.functional.ItemMap;
import com.framework.core.exception.ParseException;
import com.framework.core.geo.model.GeoCallInfo;
import com.framework.core.geo.model.GeoInfo;
import com.framework.core.geo.model.GeoItem;
import com.framework.core.geo.model.GeoShape;
import com.framework.core.geo.state.GeoCallAction;
import com.framework.core.geo.state.GeoOptInState;
import com.framework.core.geo.state.GeoPromptType;
import com.framework.core.logging.Logger;

public final class GeoCallInfoParser {

    private final GeoActionParser actionParser =
            new GeoActionParser();

    private final Logger logger;
    private final TimeParser timeParser;

    public GeoCallInfoParser(
            Logger logger,
            TimeParser timeParser) {
        this.logger = logger;
        this.timeParser = timeParser;
    }

    public final GeoItem parseCallInfo(
            GeoCallInfo callInfo) throws ParseException {
        logger.info(getClass().getSimpleName(),
                "parse -> call info = " + callInfo);

        try {
            // Split SDP into header text lines
            String sdp = callInfo.getSdp();
            // Lines must be separated by CRLF; with bare LF separators the whole text stays one
            // line, and only an attribute at its very start can match.
            String[] headers = sdp.split("\r\n");

            // Each value stays empty when its line is absent. An empty inbound or locate value
            // makes Long.parseLong below throw, while empty prompt and alt texts are kept as they
            // are.
            String swnInbound = "";
            String swnLocate = "";
            String geoOptInPrompt = "";
            String geoAltMessage = "";

            // When a prefix appears on several lines, the last of them wins.
            for(String line : headers) {
                if(line.startsWith("a=swninbound")) {
                    // The value starts after the colon, as for the other prefixes: for example,
                    // "a=swninbound:7#42" gives "7#42" and "a=swninbound:42" gives "42". Only the last
                    // '#' term is read.
                    swnInbound = line.substring(13);
                }
                if(line.startsWith("a=swnlocate:")) {
                    swnLocate = line.substring(12);
                }
                if(line.startsWith("a=geofenceoptinprompt:")) {
                    geoOptInPrompt = line.substring(22);
                    // Removes the CDATA markers wherever they occur, so "<![CDATA[Share
                    // location?]]>" becomes "Share location?".
                    geoOptInPrompt = geoOptInPrompt
                            .replace("<![CDATA[","")
                            .replace("]]>","");
                }

                if (line.startsWith("a=geofencealtmessagebody:")) {
                    geoAltMessage = line.substring(25);
                    geoAltMessage = geoAltMessage
                            .replace("<![CDATA[","")
                            .replace("]]>","");
                }
            }
            // The transaction id is the last '#'-separated term of a=swninbound
            String[] terms = swnInbound.split("#");
            long transactionId = Long.parseLong(terms[terms.length - 1]);


            // a=swnlocate terms: 0 geofence id, 1 expiry time, 2 action, 4 lat, 5 long,
            // 6 radius, 8 opt-in required, 9 location required

            String[] locateTerms = swnLocate.split("#");
            // Example: "12#<time>#CANCEL#x#51.5#-0.12#250#x#1#0" gives id 12, CANCEL, lat 51.5,
            // lon -0.12, radius 250, opt-in true and location false, with the time term passed to
            // timeParser. Fewer than ten terms throws ArrayIndexOutOfBoundsException; because
            // split drops trailing empty terms, an empty last field fails too.
            long geofenceId = Long.parseLong(locateTerms[0]);
            String expiryTimeString = locateTerms[1];
            long expiryTimeAsLong = timeParser.parse(expiryTimeString);
            GeoCallAction geoAction = GeoActionParser.parseAction(locateTerms[2]);
            double lat = Double.parseDouble(locateTerms[4]);
            double lon = Double.parseDouble(locateTerms[5]);
            float radius = Float.parseFloat(locateTerms[6]);
            // Only the exact text "1" means true; "0", "true" or any other value gives false.
            boolean geoOptRequired = "1".equals(locateTerms[8]);
            boolean geoLocationRequired = "1".equals(locateTerms[9]);

            // Build item from extracted info
            return GeoItem.builder()
                    .geoId(geofenceId)
                    .transactionId(transactionId)
                    .geoInfo(GeoInfo.builder()
                            .geoId(geofenceId)
                            .state(GeoOptInState.NONE)
                            .userState(GeoPromptType.NONE)
                            .geoAction(geoAction)
                            .geoShape(GeoShape.builder()
                                    .lat(lat)
                                    .lng(lon)
                                    .radius(radius)
                                    .build())
                            .expiryTime(expiryTimeAsLong)
                            .optInPromptMessage(geoOptInPrompt)
                            .altMessage(geoAltMessage)
                            .requiresOptIn(geoOptRequired)
                            .requiresLocation(geoLocationRequired)
                            .build())
                    .item(ItemMap.right(callInfo))
                    .build();

        } catch(Exception e) {
            logger.error(getClass().getSimpleName(),
                    "Failed to parse geoCallInfo", e);
            throw new ParseException(e);
        }
    }

}
