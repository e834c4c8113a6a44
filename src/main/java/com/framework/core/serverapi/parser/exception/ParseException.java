/*
 * Unchecked wrapper around a cause, so methods that throw it need no throws clause.
 */
package com.framework.core.serverapi.parser.exception;

public class ParseException extends RuntimeException {

  public ParseException(Throwable cause) {
    super(cause);
  }
}
