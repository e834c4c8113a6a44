package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: one extra header.
 */
public class SipHeader {
    String name;
    String value;

    public void setHName(String name) {
        this.name = name;
    }

    public void setHValue(String value) {
        this.value = value;
    }

    /**
     * Empty here; pjsua2 frees the native header.
     */
    public void delete() {
    }
}
