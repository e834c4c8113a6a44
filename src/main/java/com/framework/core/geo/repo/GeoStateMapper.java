/*
 * Maps between the integer state codes stored in geo nodes and GeoOptInState values, in both
 * directions: 0 is NONE, 1 PENDING, 2 ACTIVE, 3 OPTED_IN, 4 OPTED_OUT and 5 EXPIRED. getState
 * gives an empty Optional for a code without an entry, such as 6. toCode and toDbValue return the
 * same code, so OPTED_IN gives 3. Changing a code changes the meaning of rows already stored.
 */
package com.framework.core.geo.repo;

import com.framework.core.common.functional.Optional;
import com.framework.core.geo.state.GeoOptInState;
import com.framework.core.util.MapUtils;

import java.util.HashMap;
import java.util.Map;

public final class GeoStateMapper {
  private static final Map<Integer, GeoOptInState> statesByCode = new HashMap<>();

  static {
    statesByCode.put(0, GeoOptInState.NONE);
    statesByCode.put(1, GeoOptInState.PENDING);
    statesByCode.put(2, GeoOptInState.ACTIVE);
    statesByCode.put(3, GeoOptInState.OPTED_IN);
    statesByCode.put(4, GeoOptInState.OPTED_OUT);
    statesByCode.put(5, GeoOptInState.EXPIRED);
    if (statesByCode.size() != GeoOptInState.values().length) {
      throw new RuntimeException("Mapper is not properly initialized");
    }
  }

  static Optional<GeoOptInState> getState(final int code) {
    return Optional.ofNullable(statesByCode.get(code));
  }

  public static Integer toCode(final GeoOptInState state) {
    return MapUtils.getKeyByValue(statesByCode, state);
  }

  /** The code stored in the database, as toCode. */
  public static Integer toDbValue(final GeoOptInState state) {
    return toCode(state);
  }
}
