/*
 * Assembles the GeoRepo from six injected parts: the local store, the opt-in remote, a
 * ConfigRepository, a logger, the opt-in mapper and the server client. The providers are stored at
 * construction and only read when get runs, so nothing is built until Dagger asks. Each get hands
 * the resolved values, in that order, to GeoModule.newGeoCore.
 */
package com.framework.core.di;

import com.framework.core.session.ConfigRepository;
import com.framework.core.geo.remote.GeoOptInRemote;
import com.framework.core.geo.repo.GeoOptInMapper;
import com.framework.core.geo.repo.GeoLocalStore;
import com.framework.core.geo.repo.GeoRepo;
import com.framework.core.logging.Logger;
import com.framework.core.serverapi.ServerApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GeoCoreFactory implements Factory<GeoRepo> {
  private final GeoModule geoModule;

  private final Provider<GeoLocalStore> repositoryProvider;

  private final Provider<GeoOptInRemote> apiProvider;

  private final Provider<ConfigRepository> builderProvider;

  private final Provider<Logger> eventBusProvider;

  /**
   * Holds the GeoOptInMapper, the fifth argument to newGeoCore.
   */
  private final Provider<GeoOptInMapper> configProvider;

  /**
   * The server client is passed as the sixth and last argument to newGeoCore.
   */
  private final Provider<ServerApiClient> apiServiceProvider;

  public GeoCoreFactory(GeoModule geoModule, Provider<GeoLocalStore> repositoryProvider,
      Provider<GeoOptInRemote> apiProvider, Provider<ConfigRepository> builderProvider,
      Provider<Logger> eventBusProvider, Provider<GeoOptInMapper> configProvider,
      Provider<ServerApiClient> apiServiceProvider) {
    this.geoModule = geoModule;
    this.repositoryProvider = repositoryProvider;
    this.apiProvider = apiProvider;
    this.builderProvider = builderProvider;
    this.eventBusProvider = eventBusProvider;
    this.configProvider = configProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public GeoRepo get() {
    // Reads every provider once per call, in newGeoCore's parameter order, and returns a new
    // GeoRepo; a null from the module method becomes a NullPointerException.
    return Preconditions.checkNotNull(
            GeoModule.newGeoCore(repositoryProvider.get(), apiProvider.get(), builderProvider.get(), eventBusProvider.get(), configProvider.get(), apiServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
