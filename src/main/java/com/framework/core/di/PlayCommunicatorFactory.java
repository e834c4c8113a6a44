/*
 * Supplies a GeoCommunicator built by GeoModule.newServiceCommunicator, which wraps another
 * GeoCommunicator from the injected provider in an AndroidGeoCommunicator together with a Context.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.geo.geo_communicator.GeoCommunicator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PlayCommunicatorFactory implements Factory<GeoCommunicator> {
  private final GeoModule geoModule;

  private final Provider<Context> contextProvider;

  private final Provider<GeoCommunicator> communicatorProvider;

  public PlayCommunicatorFactory(GeoModule geoModule, Provider<Context> contextProvider,
      Provider<GeoCommunicator> communicatorProvider) {
    this.geoModule = geoModule;
    this.contextProvider = contextProvider;
    this.communicatorProvider = communicatorProvider;
  }

  @Override
  public GeoCommunicator get() {
    // The inner communicator is taken from the provider on every call, so each wrapper gets
    // whatever instance that binding returns at that moment.
    return Preconditions.checkNotNull(
            GeoModule.newServiceCommunicator(contextProvider.get(), communicatorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
