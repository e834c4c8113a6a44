/*
 * Holds one DTMF event: its session id, sender, recipient and digit text. toString lists the four
 * fields on CRLF-separated lines with no trailing break.
 */
package com.framework.core.sip.message.coordinator;

import com.framework.core.sip.message.SipMessage;

public class DtmfMessage implements SipMessage {

    public String sessionId;
    public String from;
    public String to;
    public String dtmf;

    @Override
    public String toString() {
        return "sessionId: " + sessionId +
                "\r\nfrom: " + from +
                "\r\nto: " + to +
                "\r\ndtmf: " + dtmf;
    }

    // Setters for the conference parser.

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setDtmf(String dtmf) {
        this.dtmf = dtmf;
    }
}
