/*
 * Provides a GeoActionMapper through GeoModule.newGeoStore, one new instance per get, with no
 * dependencies; a null result would throw a NullPointerException.
 */
package com.framework.core.di;

import com.framework.core.geo.repo.GeoActionMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GeoStoreFactory implements Factory<GeoActionMapper> {
  private final GeoModule geoModule;

  public GeoStoreFactory(GeoModule geoModule) {
    this.geoModule = geoModule;
  }

  @Override
  public GeoActionMapper get() {
    return Preconditions.checkNotNull(
            GeoModule.newGeoStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
