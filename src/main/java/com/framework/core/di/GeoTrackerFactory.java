/*
 * Builds the GeoMessageReceiver from a SipService, the GeoRepo, a GeoMessageXmlParser, a
 * GeofenceValidator, a scheduler and a logger. The six providers are stored at construction and
 * resolved only inside get, which passes the results to GeoModule.newGeoTracker.
 */
package com.framework.core.di;

import com.framework.core.geo.receiver.GeoMessageReceiver;
import com.framework.core.geo.receiver.parser.GeoMessageXmlParser;
import com.framework.core.geo.repo.GeoRepo;
import com.framework.core.geo.validation.GeofenceValidator;
import com.framework.core.logging.Logger;
import com.framework.core.sip2.SipService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class GeoTrackerFactory implements Factory<GeoMessageReceiver> {
  private final GeoModule geoModule;

  private final Provider<SipService> sessionProvider;

  private final Provider<GeoRepo> coreProvider;

  private final Provider<GeoMessageXmlParser> calcProvider;

  private final Provider<GeofenceValidator> helperProvider;

  private final Provider<Scheduler> schedulerProvider;

  private final Provider<Logger> eventBusProvider;

  public GeoTrackerFactory(GeoModule geoModule, Provider<SipService> sessionProvider,
      Provider<GeoRepo> coreProvider, Provider<GeoMessageXmlParser> calcProvider,
      Provider<GeofenceValidator> helperProvider, Provider<Scheduler> schedulerProvider,
      Provider<Logger> eventBusProvider) {
    this.geoModule = geoModule;
    this.sessionProvider = sessionProvider;
    this.coreProvider = coreProvider;
    this.calcProvider = calcProvider;
    this.helperProvider = helperProvider;
    this.schedulerProvider = schedulerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public GeoMessageReceiver get() {
    // The order is session, repo, parser, validator, scheduler, logger, matching newGeoTracker;
    // each call yields a new receiver, and a null from the module method becomes a
    // NullPointerException.
    return Preconditions.checkNotNull(
            GeoModule.newGeoTracker(sessionProvider.get(), coreProvider.get(), calcProvider.get(), helperProvider.get(), schedulerProvider.get(), eventBusProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
