/*
 * Maps between opt-in policy names and GeoOptInPolicy values, in both directions; GeoRepo writes
 * these names to settings and to the server. Lookup is an exact, case-sensitive map match, so an
 * unknown name gives an empty Optional. The static block throws during class initialization if the
 * map's entry count differs from the number of policies.
 */
package com.framework.core.geo.repo;

import com.framework.core.common.functional.Optional;
import com.framework.core.geo.state.GeoOptInPolicy;
import com.framework.core.util.MapUtils;

import java.util.HashMap;
import java.util.Map;

public final class GeoOptInMapper {
  private static final Map<String, GeoOptInPolicy> optInByName = new HashMap<>();

  static {
    optInByName.put("AlwaysReceive", GeoOptInPolicy.ALWAYS);
    optInByName.put("Prompt", GeoOptInPolicy.PROMPT);
    optInByName.put("Never", GeoOptInPolicy.NEVER);
    if (optInByName.size() != GeoOptInPolicy.values().length) {
      throw new RuntimeException("Mapper is not properly initialized");
    }
  }

  public static Optional<GeoOptInPolicy> fromName(final String name) {
    return Optional.ofNullable(optInByName.get(name));
  }

  /** The policy stored under this name, as fromName. */
  public static Optional<GeoOptInPolicy> fromString(final String name) {
    return fromName(name);
  }

  public static String toName(final GeoOptInPolicy optIn) {
    return MapUtils.getKeyByValue(optInByName, optIn);
  }
}
