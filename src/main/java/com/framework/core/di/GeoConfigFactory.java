/*
 * Provides a GeoOptInMapper through GeoModule.newGeoConfig, creating a new mapper on each get with
 * no dependencies and turning a null result into a NullPointerException.
 */
package com.framework.core.di;

import com.framework.core.geo.repo.GeoOptInMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GeoConfigFactory implements Factory<GeoOptInMapper> {
  private final GeoModule geoModule;

  public GeoConfigFactory(GeoModule geoModule) {
    this.geoModule = geoModule;
  }

  @Override
  public GeoOptInMapper get() {
    return Preconditions.checkNotNull(
            GeoModule.newGeoConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
