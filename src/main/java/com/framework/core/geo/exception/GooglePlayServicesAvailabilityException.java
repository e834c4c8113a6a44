/*
 * A geo error whose fixed message says Google Play Services are unavailable.
 */
package com.framework.core.geo.exception;

public class GooglePlayServicesAvailabilityException extends GeoException {

  public GooglePlayServicesAvailabilityException() {
    super("Google Play Services are not available on a device");
  }
}
