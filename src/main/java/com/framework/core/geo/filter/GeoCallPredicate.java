/*
 * Accepts an incoming call event only when its SDP carries the locate marker, as reported by
 * VoiceCallHelper.hasLocateMarker.
 */
package com.framework.core.geo.filter;

import com.framework.core.call.VoiceCallHelper;
import com.framework.core.function.Predicate;
import com.framework.core.sip.IncomingCallEvent;

public final class GeoCallPredicate implements Predicate<IncomingCallEvent> {
    @Override
    public final boolean satisfied(IncomingCallEvent e) {
        return VoiceCallHelper.hasLocateMarker(e.sdp);
    }
}
