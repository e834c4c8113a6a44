package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: the SIP URI of a buddy.
 */
public class BuddyConfig {
    String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void delete() {
    }
}
