/*
 * Parses a timestamp such as yyyy-MM-ddTHH:mm:ss followed by a numeric zone offset like "+0100"
 * into epoch milliseconds; text that does not fit throws java.text.ParseException.
 */
package com.framework.core.geo.receiver.parser;

import com.framework.core.common.TimeParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class GeoTimeParser implements TimeParser {

    @Override
    public final long parse(String time) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.US);
        Date d = sdf.parse(time);
        return d.getTime();
    }

}
