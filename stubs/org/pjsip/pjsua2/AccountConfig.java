package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: an account's settings.
 */
public class AccountConfig {
    String idUri;
    final AccountRegConfig regConfig = new AccountRegConfig();
    final AccountSipConfig sipConfig = new AccountSipConfig();

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }

    public void delete() {
    }
}
