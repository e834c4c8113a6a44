/*
 * Maps an action name to GeoCallAction by exact, case-sensitive match: only "CREATE" and "CANCEL"
 * are accepted, and anything else throws ParseException naming the value.
 */
package com.framework.core.geo.receiver.parser;

import com.framework.core.exception.ParseException;
import com.framework.core.geo.state.GeoCallAction;

public final class GeoActionParser {

    public static GeoCallAction parseAction(
            String s) throws Exception {
        switch(s) {
            case "CREATE": return GeoCallAction.CREATE;
            case "CANCEL": return GeoCallAction.CANCEL;
            default: throw new ParseException("Unknown " +
                    GeoCallAction.class.getSimpleName() + ": " + s);
        }
    }

}
