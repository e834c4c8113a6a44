/*
 * Provides a GeofenceValidator through GeoModule.newGeoHelper, which constructs a new validator on
 * every get with no inputs; a null result would raise a NullPointerException.
 */
package com.framework.core.di;

import com.framework.core.geo.validation.GeofenceValidator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GeoHelperFactory implements Factory<GeofenceValidator> {
  private final GeoModule geoModule;

  public GeoHelperFactory(GeoModule geoModule) {
    this.geoModule = geoModule;
  }

  @Override
  public GeofenceValidator get() {
    return Preconditions.checkNotNull(
            GeoModule.newGeoHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
