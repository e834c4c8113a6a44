package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: SIP status codes (the numeric SIP status, swigValue()).
 */
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class pjsip_status_code {
    private static final Map<Integer, pjsip_status_code> CODES = new ConcurrentHashMap<>();

    public static final pjsip_status_code PJSIP_SC_TRYING = swigToEnum(100);
    public static final pjsip_status_code PJSIP_SC_RINGING = swigToEnum(180);
    public static final pjsip_status_code PJSIP_SC_PROGRESS = swigToEnum(183);
    public static final pjsip_status_code PJSIP_SC_OK = swigToEnum(200);
    public static final pjsip_status_code PJSIP_SC_UNAUTHORIZED = swigToEnum(401);
    public static final pjsip_status_code PJSIP_SC_NOT_FOUND = swigToEnum(404);
    public static final pjsip_status_code PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED = swigToEnum(407);
    public static final pjsip_status_code PJSIP_SC_REQUEST_TIMEOUT = swigToEnum(408);
    public static final pjsip_status_code PJSIP_SC_BUSY_HERE = swigToEnum(486);
    public static final pjsip_status_code PJSIP_SC_REQUEST_TERMINATED = swigToEnum(487);
    public static final pjsip_status_code PJSIP_SC_BAD_GATEWAY = swigToEnum(502);
    public static final pjsip_status_code PJSIP_SC_SERVICE_UNAVAILABLE = swigToEnum(503);
    public static final pjsip_status_code PJSIP_SC_DECLINE = swigToEnum(603);

    private final int value;

    private pjsip_status_code(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    /**
     * Every SIP status has its one instance, so == compares codes as with the native enum; codes
     * not named above are made on first use.
     */
    public static pjsip_status_code swigToEnum(int value) {
        return CODES.computeIfAbsent(value, pjsip_status_code::new);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
