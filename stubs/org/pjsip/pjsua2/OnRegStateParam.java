/*
 * Holds just a REGISTER's status code and reason.
 */
package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: the outcome of a REGISTER.
 */
public class OnRegStateParam {
    private final pjsip_status_code code;
    private final String reason;

    OnRegStateParam(int code, String reason) {
        this.code = pjsip_status_code.swigToEnum(code);
        this.reason = reason;
    }

    public pjsip_status_code getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
