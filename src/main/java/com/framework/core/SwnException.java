/*
 * Unchecked exception with a message and an optional cause; getInstance throws it.
 */
package com.framework.core;

public class SwnException extends RuntimeException {

    public SwnException(String message) {
        super(message);
    }

    public SwnException(String message, Throwable cause) {
        super(message, cause);
    }
}
