package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: SIP status codes (the numeric SIP status, swigValue()).
 */
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class pjsip_status_code {
    private static final Map<Integer, pjsip_status_code> CODES = new ConcurrentHashMap<>();

    public static final pjsip_status_code PJSIP_SC_OK = swigToEnum(200);

    private final int value;

    private pjsip_status_code(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    /**
     * Every SIP status has its one instance, so == compares codes as with the native enum; codes
     * other than OK are made on first use.
     */
    public static pjsip_status_code swigToEnum(int value) {
        return CODES.computeIfAbsent(value, pjsip_status_code::new);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
