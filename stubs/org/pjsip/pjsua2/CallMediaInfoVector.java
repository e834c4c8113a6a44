package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: the media streams of a call.
 */
import java.util.ArrayList;

public class CallMediaInfoVector extends ArrayList<CallMediaInfo> {
}
