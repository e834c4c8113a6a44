/*
 * Builds the GeoLocalStore from the geo DAO, the state, user-state and action mappers, CallUtils
 * and a logger. The six providers are kept from construction and resolved only when get runs,
 * which then calls GeoModule.newGeoRepository with them.
 */
package com.framework.core.di;

import com.framework.core.db.room.chat.GeoDao;
import com.framework.core.geo.repo.GeoLocalStore;
import com.framework.core.geo.repo.GeoActionMapper;
import com.framework.core.geo.repo.GeoStateMapper;
import com.framework.core.geo.repo.GeoUserStateMapper;
import com.framework.core.logging.Logger;
import com.framework.ui.call.CallUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionRepositoryFactory implements Factory<GeoLocalStore> {
  private final GeoModule geoModule;

  private final Provider<GeoDao> geoDaoProvider;

  private final Provider<GeoStateMapper> builderProvider;

  private final Provider<GeoUserStateMapper> settingsProvider;

  private final Provider<GeoActionMapper> storeProvider;

  private final Provider<CallUtils> callProvider;

  private final Provider<Logger> eventBusProvider;

  public SessionRepositoryFactory(GeoModule geoModule, Provider<GeoDao> geoDaoProvider,
      Provider<GeoStateMapper> builderProvider, Provider<GeoUserStateMapper> settingsProvider,
      Provider<GeoActionMapper> storeProvider, Provider<CallUtils> callProvider,
      Provider<Logger> eventBusProvider) {
    this.geoModule = geoModule;
    this.geoDaoProvider = geoDaoProvider;
    this.builderProvider = builderProvider;
    this.settingsProvider = settingsProvider;
    this.storeProvider = storeProvider;
    this.callProvider = callProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public GeoLocalStore get() {
    // The providers are read in newGeoRepository's parameter order (DAO, three mappers, CallUtils,
    // logger), and a new store is built on each call; a null result becomes a NullPointerException
    // carrying this message.
    return Preconditions.checkNotNull(
            GeoModule.newGeoRepository(geoDaoProvider.get(), builderProvider.get(), settingsProvider.get(), storeProvider.get(), callProvider.get(), eventBusProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
