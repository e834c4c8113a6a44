/*
 * Builds the GeoManager from a GeoRepo, a GeoReportSender, a GeoCommunicator, a scheduler, a
 * logger and a CallUtils. Each get resolves the six providers and hands them to
 * GeoModule.newGeoEngine in that order, so the manager is built on objects that other factories in
 * this package produce.
 */
package com.framework.core.di;

import com.framework.core.geo.GeoManager;
import com.framework.core.geo.geo_communicator.GeoCommunicator;
import com.framework.core.geo.report.GeoReportSender;
import com.framework.core.geo.repo.GeoRepo;
import com.framework.core.logging.Logger;
import com.framework.ui.call.CallUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class GeoEngineFactory implements Factory<GeoManager> {
  private final GeoModule geoModule;

  private final Provider<GeoRepo> coreProvider;

  private final Provider<GeoReportSender> configProvider;

  private final Provider<GeoCommunicator> communicatorProvider;

  private final Provider<Scheduler> schedulerProvider;

  private final Provider<Logger> eventBusProvider;

  private final Provider<CallUtils> callProvider;

  public GeoEngineFactory(GeoModule geoModule, Provider<GeoRepo> coreProvider,
      Provider<GeoReportSender> configProvider, Provider<GeoCommunicator> communicatorProvider,
      Provider<Scheduler> schedulerProvider, Provider<Logger> eventBusProvider,
      Provider<CallUtils> callProvider) {
    this.geoModule = geoModule;
    this.coreProvider = coreProvider;
    this.configProvider = configProvider;
    this.communicatorProvider = communicatorProvider;
    this.schedulerProvider = schedulerProvider;
    this.eventBusProvider = eventBusProvider;
    this.callProvider = callProvider;
  }

  @Override
  public GeoManager get() {
    // Whichever GeoCommunicator is bound arrives here; this factory makes no choice between the
    // Play services kind and the Android service kind. A null result raises a
    // NullPointerException.
    return Preconditions.checkNotNull(
            GeoModule.newGeoEngine(coreProvider.get(), configProvider.get(), communicatorProvider.get(), schedulerProvider.get(), eventBusProvider.get(), callProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
