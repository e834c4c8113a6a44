package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: where an account registers.
 */
public class AccountRegConfig {
    String registrarUri;

    public void setRegistrarUri(String registrarUri) {
        this.registrarUri = registrarUri;
    }
}
