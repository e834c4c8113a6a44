package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: digest credentials of an account.
 */
public class AuthCredInfo {
    final String scheme;
    final String realm;
    final String username;
    final int dataType;
    final String data;

    /** realm "*" answers a challenge of any realm; dataType 0 means data is the plain password. */
    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.scheme = scheme;
        this.realm = realm;
        this.username = username;
        this.dataType = dataType;
        this.data = data;
    }

    public void delete() {
    }
}
