/*
 * Supplies GeoPermissions built by GeoModule.newGeoLocator from the Context the provider yields.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.geo.GeoPermissions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GeoLocatorFactory implements Factory<GeoPermissions> {
  private final GeoModule geoModule;

  private final Provider<Context> contextProvider;

  public GeoLocatorFactory(GeoModule geoModule, Provider<Context> contextProvider) {
    this.geoModule = geoModule;
    this.contextProvider = contextProvider;
  }

  @Override
  public GeoPermissions get() {
    // A new GeoPermissions is created on each call, using the context fetched at that moment; a
    // null result throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        GeoModule.newGeoLocator(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
