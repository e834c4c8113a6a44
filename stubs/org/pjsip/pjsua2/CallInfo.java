package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: a snapshot of a call.
 */
public class CallInfo {
    private final String remoteUri;
    private final pjsip_inv_state state;
    private final pjsip_status_code lastStatusCode;
    private final CallMediaInfoVector media;

    CallInfo(String remoteUri, pjsip_inv_state state, int lastStatusCode, CallMediaInfoVector media) {
        this.remoteUri = remoteUri;
        this.state = state;
        this.lastStatusCode = pjsip_status_code.swigToEnum(lastStatusCode);
        this.media = media;
    }

    /** The other party's URI as its From (incoming) or To (outgoing) header names it. */
    public String getRemoteUri() {
        return remoteUri;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
