package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: a MESSAGE to send.
 */
public class SendInstantMessageParam {
    String content;
    String contentType = "text/plain";

    public void setContent(String content) {
        this.content = content;
    }

    public void delete() {
    }
}
