package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: what to add to a request sent.
 */
public class SipTxOption {
    SipHeaderVector headers = new SipHeaderVector();

    public void setHeaders(SipHeaderVector headers) {
        this.headers = headers;
    }

    public void delete() {
    }
}
