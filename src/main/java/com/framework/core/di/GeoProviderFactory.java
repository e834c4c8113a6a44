/*
 * Builds the GeoReportSender for Dagger: get reads a Context, the GeoRepo, a StatusReportManager
 * and a logger from its providers and passes them to GeoModule.newGeoProvider.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.geo.report.GeoReportSender;
import com.framework.core.geo.repo.GeoRepo;
import com.framework.core.logging.Logger;
import com.framework.core.status.StatusReportManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GeoProviderFactory implements Factory<GeoReportSender> {
  private final GeoModule geoModule;

  private final Provider<Context> contextProvider;

  private final Provider<GeoRepo> coreProvider;

  private final Provider<StatusReportManager> trackerProvider;

  private final Provider<Logger> eventBusProvider;

  public GeoProviderFactory(GeoModule geoModule, Provider<Context> contextProvider,
      Provider<GeoRepo> coreProvider, Provider<StatusReportManager> trackerProvider,
      Provider<Logger> eventBusProvider) {
    this.geoModule = geoModule;
    this.contextProvider = contextProvider;
    this.coreProvider = coreProvider;
    this.trackerProvider = trackerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public GeoReportSender get() {
    // The providers are resolved in the same order as newGeoProvider's parameters, and a new
    // sender is made on each call; a null result raises a NullPointerException with the message
    // below rather than reaching the caller.
    return Preconditions.checkNotNull(
            GeoModule.newGeoProvider(contextProvider.get(), coreProvider.get(), trackerProvider.get(), eventBusProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
