package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: extra headers of a request.
 */
import java.util.ArrayList;

public class SipHeaderVector extends ArrayList<SipHeader> {
    public void delete() {
    }
}
