/*
 * A geo error whose fixed message says permissions are not granted.
 */
package com.framework.core.geo.exception;

public class MissingGeoPermissionsException extends GeoException {

  public MissingGeoPermissionsException() {
    super("Permissions are not granted");
  }
}
