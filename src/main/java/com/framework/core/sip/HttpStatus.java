/*
 * Maps numeric HTTP status codes to named constants, with OTHER (-1) as the fallback.
 */
package com.framework.core.sip;

public enum HttpStatus {
    SUCCESS(200),
    NOT_FOUND(404),
    REQUEST_TIMEOUT(408),
    BAD_GATEWAY(502),
    SERVICE_UNWVAILABLE(503),
    OTHER(-1);

    public int code;

    private HttpStatus(int statusCode) {
        code = statusCode;
    }

    public static HttpStatus fromCode(int code) {
        for (HttpStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        // Reached when no constant matches; for example, fromCode(500) scans all six values and
        // returns OTHER.
        return OTHER;
    }
}
