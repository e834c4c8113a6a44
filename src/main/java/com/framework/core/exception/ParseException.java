package com.framework.core.exception;

/**
 * RuntimeException that is thrown when parsing fails for some reason
 */
public class ParseException extends RuntimeException {

    public ParseException(String message) {
        super(message);
    }

    /**
     * Wraps an underlying failure under the fixed message "Unable to parse".
     */
    public ParseException(Throwable throwable) {
        super("Unable to parse", throwable);
    }
}
