package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: the credentials of an account.
 */
import java.util.ArrayList;

public class AuthCredInfoVector extends ArrayList<AuthCredInfo> {
    public void delete() {
    }
}
