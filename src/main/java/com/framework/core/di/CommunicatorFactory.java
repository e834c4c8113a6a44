/*
 * Dagger factory that yields a GeoCommunicator backed by PlayServicesGeoCommunicator, built by
 * GeoModule.newPlayCommunicator from a context, a GeoPermissions, a scheduler and a logger taken
 * from the four injected providers.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.geo.GeoPermissions;
import com.framework.core.geo.geo_communicator.GeoCommunicator;
import com.framework.core.logging.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class CommunicatorFactory implements Factory<GeoCommunicator> {
  private final GeoModule geoModule;

  private final Provider<Context> contextProvider;

  private final Provider<GeoPermissions> locatorProvider;

  private final Provider<Scheduler> schedulerProvider;

  private final Provider<Logger> eventBusProvider;

  public CommunicatorFactory(GeoModule geoModule, Provider<Context> contextProvider,
      Provider<GeoPermissions> locatorProvider, Provider<Scheduler> schedulerProvider,
      Provider<Logger> eventBusProvider) {
    this.geoModule = geoModule;
    this.contextProvider = contextProvider;
    this.locatorProvider = locatorProvider;
    this.schedulerProvider = schedulerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public GeoCommunicator get() {
    // Each call reads all four providers in parameter order and builds a new communicator; if the
    // module method returns null, this throws a NullPointerException with the message below
    // instead of returning null.
    return Preconditions.checkNotNull(
            GeoModule.newPlayCommunicator(contextProvider.get(), locatorProvider.get(), schedulerProvider.get(), eventBusProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
