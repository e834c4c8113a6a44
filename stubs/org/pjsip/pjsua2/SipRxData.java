package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: a received SIP message.
 */
public class SipRxData {
    private final String wholeMsg;

    SipRxData(String wholeMsg) {
        this.wholeMsg = wholeMsg;
    }

    /** The received message as it came over the wire: start line, headers, blank line, body. */
    public String getWholeMsg() {
        return wholeMsg;
    }
}
