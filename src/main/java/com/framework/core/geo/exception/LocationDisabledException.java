/*
 * A geo error whose fixed message says location is disabled.
 */
package com.framework.core.geo.exception;

public class LocationDisabledException extends GeoException {

  public LocationDisabledException() {
    super("Location is disabled");
  }
}
