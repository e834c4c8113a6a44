/*
 * Identity and negation of a boolean, usable as method references.
 */
package com.framework.core.util;

public final class Booleans {

  public static boolean identity(boolean value) {
    return value;
  }

  public static boolean negate(boolean value) {
    return !value;
  }

}
