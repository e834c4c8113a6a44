/*
 * Supplies a GeoOptInRemote built by GeoModule.newGeoApi from the injected ServerApiClient and
 * Scheduler.
 */
package com.framework.core.di;

import com.framework.core.geo.remote.GeoOptInRemote;
import com.framework.core.serverapi.ServerApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class GeoApiFactory implements Factory<GeoOptInRemote> {
  private final GeoModule geoModule;

  private final Provider<ServerApiClient> apiServiceProvider;

  private final Provider<Scheduler> schedulerProvider;

  public GeoApiFactory(GeoModule geoModule, Provider<ServerApiClient> apiServiceProvider,
      Provider<Scheduler> schedulerProvider) {
    this.geoModule = geoModule;
    this.apiServiceProvider = apiServiceProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public GeoOptInRemote get() {
    // Each call fetches the client and scheduler again and constructs a new GeoOptInRemote; the
    // not-null check turns a null into a NullPointerException with the message given.
    return Preconditions.checkNotNull(
            GeoModule.newGeoApi(apiServiceProvider.get(), schedulerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
