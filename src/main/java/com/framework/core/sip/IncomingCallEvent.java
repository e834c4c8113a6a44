package com.framework.core.sip;

/**
 * An INVITE received: the SIP call id, the remote URI and the message (headers and SDP body).
 */
public final class IncomingCallEvent {
    public final int callId;
    public final String remoteInfo;
    public final String sdp;

    public IncomingCallEvent(int callId, String remoteInfo, String sdp) {
        this.callId = callId;
        this.remoteInfo = remoteInfo;
        this.sdp = sdp;
    }
}
