package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: what to do with a redirect (3xx) response.
 */
public enum pjsip_redirect_op {
    PJSIP_REDIRECT_REJECT,
    PJSIP_REDIRECT_ACCEPT,
    PJSIP_REDIRECT_ACCEPT_REPLACE,
    PJSIP_REDIRECT_PENDING,
    PJSIP_REDIRECT_STOP
}
