/*
 * Finds a key in a map from its value by scanning the entries in order.
 */
package com.framework.core.util;

import java.util.Map;

public final class MapUtils {

  /**
   * Returns the first matching key in iteration order, or null if none matches; value must be
   * non-null.
   */
  public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
    for (Map.Entry<K, V> entry : map.entrySet()) {
      if (value.equals(entry.getValue())) {
        return entry.getKey();
      }
    }
    return null;
  }

}
