/*
 * Provides GeoStateMapper instances through GeoModule.newGeoBuilder, which creates a new mapper on
 * each get with no other inputs; a null result would throw a NullPointerException.
 */
package com.framework.core.di;

import com.framework.core.geo.repo.GeoStateMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GeoBuilderFactory implements Factory<GeoStateMapper> {
  private final GeoModule geoModule;

  public GeoBuilderFactory(GeoModule geoModule) {
    this.geoModule = geoModule;
  }

  @Override
  public GeoStateMapper get() {
    return Preconditions.checkNotNull(
            GeoModule.newGeoBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
