package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: the invite session states, numbered 0 to 6 as in pjsip.
 */
public enum pjsip_inv_state {
    PJSIP_INV_STATE_NULL,
    PJSIP_INV_STATE_CALLING,
    PJSIP_INV_STATE_INCOMING,
    PJSIP_INV_STATE_EARLY,
    PJSIP_INV_STATE_CONNECTING,
    PJSIP_INV_STATE_CONFIRMED,
    PJSIP_INV_STATE_DISCONNECTED;

    public final int swigValue() {
        return ordinal();
    }

    public static pjsip_inv_state swigToEnum(int value) {
        return values()[value];
    }
}
