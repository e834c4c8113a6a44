/*
 * Provides a GeoUserStateMapper through GeoModule.newGeoSettings, creating a new mapper each time
 * get is called; no other dependencies are needed, and a null result raises a
 * NullPointerException.
 */
package com.framework.core.di;

import com.framework.core.geo.repo.GeoUserStateMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GeoSettingsFactory implements Factory<GeoUserStateMapper> {
  private final GeoModule geoModule;

  public GeoSettingsFactory(GeoModule geoModule) {
    this.geoModule = geoModule;
  }

  @Override
  public GeoUserStateMapper get() {
    return Preconditions.checkNotNull(
            GeoModule.newGeoSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
