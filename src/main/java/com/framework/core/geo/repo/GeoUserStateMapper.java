/*
 * Maps between the integer user-state codes stored in geo nodes and GeoPromptType values, in both
 * directions: 0 is NONE, 1 OPT_IN and 2 ALT_MESSAGE. An unknown code, such as 3, gives an empty
 * Optional. toCode and toDbValue agree. The static block throws during class initialization if the
 * entry count differs from the enum's size.
 */
package com.framework.core.geo.repo;

import com.framework.core.common.functional.Optional;
import com.framework.core.geo.state.GeoPromptType;
import com.framework.core.util.MapUtils;

import java.util.HashMap;
import java.util.Map;

public final class GeoUserStateMapper {
  private static final Map<Integer, GeoPromptType> userStatesByCode = new HashMap<>();

  static {
    userStatesByCode.put(0, GeoPromptType.NONE);
    userStatesByCode.put(1, GeoPromptType.OPT_IN);
    userStatesByCode.put(2, GeoPromptType.ALT_MESSAGE);
    if (userStatesByCode.size() != GeoPromptType.values().length) {
      throw new RuntimeException("Mapper is not properly initialized");
    }
  }

  static Optional<GeoPromptType> getUserState(final int code) {
    return Optional.ofNullable(userStatesByCode.get(code));
  }

  public static Integer toCode(final GeoPromptType userState) {
    return MapUtils.getKeyByValue(userStatesByCode, userState);
  }

  /** The code stored in the database, as toCode. */
  public static Integer toDbValue(final GeoPromptType userState) {
    return toCode(userState);
  }
}
