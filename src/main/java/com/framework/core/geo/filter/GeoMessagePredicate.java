/*
 * Accepts a message text only when SipMessageType.isGeofence reports it as a geofence message.
 */
package com.framework.core.geo.filter;

import com.framework.core.function.Predicate;
import com.framework.core.sip2.SipMessageType;

public final class GeoMessagePredicate implements Predicate<String> {
    @Override
    public final boolean satisfied(String s) {
        return SipMessageType.isGeofence(s);
    }
}
