/*
 * Lenient number parsing that turns failures into -1 or an empty Optional instead of exceptions.
 */
package com.framework.core.util;

import com.framework.core.common.functional.Optional;

public final class NumberUtils {

  /**
   * Null, non-numeric or out-of-range input such as 2147483648 gives -1, which cannot be told
   * apart from a real -1.
   */
  public static int parseIntOrDefault(String value) {
    try {
      return Integer.parseInt(value);
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * Integer.parseInt also throws NumberFormatException for null, so null yields empty as well.
   */
  public static Optional<Integer> parseIntOrAbsent(String value) {
    try {
      return Optional.of(Integer.parseInt(value));
    } catch (NumberFormatException e) {
      return Optional.empty();
    }
  }

  /**
   * Works like parseIntOrDefault for long values: any parse failure gives -1.
   */
  public static long parseLongOrDefault(String value) {
    try {
      return Long.parseLong(value);
    } catch (Exception e) {
      return -1;
    }
  }
}
