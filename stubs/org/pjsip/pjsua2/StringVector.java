package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: a list of strings.
 */
import java.util.ArrayList;

public class StringVector extends ArrayList<String> {
    public void delete() {
    }
}
