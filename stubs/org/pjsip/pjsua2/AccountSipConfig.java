package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: an account's credentials and outbound proxy.
 */
public class AccountSipConfig {
    final AuthCredInfoVector authCreds = new AuthCredInfoVector();
    StringVector proxies = new StringVector();

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }

    /** The first proxy is the outbound proxy every request of the account goes through. */
    public void setProxies(StringVector proxies) {
        this.proxies = proxies;
    }
}
