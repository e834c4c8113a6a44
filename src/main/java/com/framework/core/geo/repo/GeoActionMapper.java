/*
 * Maps between the integer action codes stored in geo nodes and GeoCallAction values, in both
 * directions, using a static map: CREATE is 0 and CANCEL is 1. A code with no entry, such as 2,
 * gives an empty Optional. The static block throws during class initialization if the map's entry
 * count differs from the number of enum constants.
 */
package com.framework.core.geo.repo;

import com.framework.core.common.functional.Optional;
import com.framework.core.geo.state.GeoCallAction;
import com.framework.core.util.MapUtils;

import java.util.HashMap;
import java.util.Map;

public final class GeoActionMapper {
  private static final Map<Integer, GeoCallAction> actionsByCode = new HashMap<>();

  static {
    actionsByCode.put(0, GeoCallAction.CREATE);
    actionsByCode.put(1, GeoCallAction.CANCEL);
    if (actionsByCode.size() != GeoCallAction.values().length) {
      throw new RuntimeException("Mapper is not properly initialized");
    }
  }

  static Optional<GeoCallAction> getAction(final int code) {
    return Optional.ofNullable(actionsByCode.get(code));
  }

  static Integer toCode(final GeoCallAction action) {
    return MapUtils.getKeyByValue(actionsByCode, action);
  }
}
