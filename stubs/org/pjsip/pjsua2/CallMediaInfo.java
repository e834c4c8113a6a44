package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: one media stream of a call.
 */
public class CallMediaInfo {
    private final pjmedia_type type;

    CallMediaInfo(pjmedia_type type) {
        this.type = type;
    }

    public pjmedia_type getType() {
        return type;
    }
}
