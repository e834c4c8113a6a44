/*
 * Builds the GeoCallReceiver, which ties a SipService and a CallManager to the GeoRepo, a
 * GeoCallInfoParser, a GeofenceValidator, a scheduler and a logger. The seven providers are held
 * unread until get, which resolves each one and passes the results to GeoModule.newGeoDispatcher.
 * Compared with GeoTrackerFactory, it takes an extra CallManager and uses the call-info parser
 * instead of the message XML parser.
 */
package com.framework.core.di;

import com.framework.core.call.CallManager;
import com.framework.core.geo.receiver.GeoCallReceiver;
import com.framework.core.geo.receiver.parser.GeoCallInfoParser;
import com.framework.core.geo.repo.GeoRepo;
import com.framework.core.geo.validation.GeofenceValidator;
import com.framework.core.logging.Logger;
import com.framework.core.sip2.SipService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class GeoDispatcherFactory implements Factory<GeoCallReceiver> {
  private final GeoModule geoModule;

  private final Provider<SipService> sessionProvider;

  private final Provider<CallManager> configProvider;

  private final Provider<GeoRepo> coreProvider;

  private final Provider<GeoCallInfoParser> calcProvider;

  private final Provider<GeofenceValidator> helperProvider;

  private final Provider<Scheduler> schedulerProvider;

  private final Provider<Logger> eventBusProvider;

  public GeoDispatcherFactory(GeoModule geoModule, Provider<SipService> sessionProvider,
      Provider<CallManager> configProvider, Provider<GeoRepo> coreProvider,
      Provider<GeoCallInfoParser> calcProvider, Provider<GeofenceValidator> helperProvider,
      Provider<Scheduler> schedulerProvider, Provider<Logger> eventBusProvider) {
    this.geoModule = geoModule;
    this.sessionProvider = sessionProvider;
    this.configProvider = configProvider;
    this.coreProvider = coreProvider;
    this.calcProvider = calcProvider;
    this.helperProvider = helperProvider;
    this.schedulerProvider = schedulerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public GeoCallReceiver get() {
    // The provider order matches newGeoDispatcher's parameters: session, call manager, repo,
    // parser, validator, scheduler, logger. Each call makes a new receiver.
    return Preconditions.checkNotNull(
            GeoModule.newGeoDispatcher(sessionProvider.get(), configProvider.get(), coreProvider.get(), calcProvider.get(), helperProvider.get(), schedulerProvider.get(), eventBusProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
