/*
 * Immutable holder for a received SIP MESSAGE: the constructor sets each of the five public final
 * fields once, and nothing here checks them for null.
 */
package com.framework.core.sip;

/**
 * A SIP MESSAGE received.
 */
public final class CallEvent {
    public final int callId;
    public final String from;
    public final String to;
    public final String contentType;
    public final String body;

    public CallEvent(int callId, String from, String to, String contentType, String body) {
        this.callId = callId;
        this.from = from;
        this.to = to;
        this.contentType = contentType;
        this.body = body;
    }
}
