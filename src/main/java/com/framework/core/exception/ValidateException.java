package com.framework.core.exception;

/**
 * RuntimeException that is thrown when validation fails for some reason
 */
public class ValidateException extends RuntimeException {

    /**
     * The given message becomes the exception message unchanged.
     */
    public ValidateException(final String message) {
        super(message);
    }
}
