package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: an incoming INVITE: the call id to bind a Call to, and the request.
 */
public class OnIncomingCallParam {
    private final int callId;
    private final SipRxData rdata;

    OnIncomingCallParam(int callId, SipRxData rdata) {
        this.callId = callId;
        this.rdata = rdata;
    }

    public int getCallId() {
        return callId;
    }

    public SipRxData getRdata() {
        return rdata;
    }
}
