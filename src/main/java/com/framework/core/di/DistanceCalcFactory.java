/*
 * Builds a GeoMessageXmlParser for Dagger through GeoModule.newDistanceCalc, wiring it to a Logger
 * and a TimeParser drawn from the two providers.
 */
package com.framework.core.di;

import com.framework.core.common.TimeParser;
import com.framework.core.geo.receiver.parser.GeoMessageXmlParser;
import com.framework.core.logging.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DistanceCalcFactory implements Factory<GeoMessageXmlParser> {
  private final GeoModule geoModule;

  private final Provider<Logger> eventBusProvider;

  private final Provider<TimeParser> commonProvider;

  public DistanceCalcFactory(GeoModule geoModule, Provider<Logger> eventBusProvider,
      Provider<TimeParser> commonProvider) {
    this.geoModule = geoModule;
    this.eventBusProvider = eventBusProvider;
    this.commonProvider = commonProvider;
  }

  @Override
  public GeoMessageXmlParser get() {
    // The Logger is fetched before the TimeParser, matching newDistanceCalc's parameter order;
    // each call creates a new parser, and a null result throws a NullPointerException.
    return Preconditions.checkNotNull(
            GeoModule.newDistanceCalc(eventBusProvider.get(), commonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
