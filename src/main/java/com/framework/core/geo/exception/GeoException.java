/*
 * Base unchecked exception for geo failures, with a message and optionally a cause.
 */
package com.framework.core.geo.exception;

public class GeoException extends RuntimeException {
  public GeoException(String message) {
    super(message);
  }

  public GeoException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
