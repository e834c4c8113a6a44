/*
 * Builds a GeoCallInfoParser for Dagger through GeoModule.newGeoCalc, handing it a Logger and a
 * TimeParser from the injected providers. It takes the same inputs as DistanceCalcFactory but
 * yields the call-info parser.
 */
package com.framework.core.di;

import com.framework.core.common.TimeParser;
import com.framework.core.geo.receiver.parser.GeoCallInfoParser;
import com.framework.core.logging.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GeoCalcFactory implements Factory<GeoCallInfoParser> {
  private final GeoModule geoModule;

  private final Provider<Logger> eventBusProvider;

  private final Provider<TimeParser> commonProvider;

  public GeoCalcFactory(GeoModule geoModule, Provider<Logger> eventBusProvider,
      Provider<TimeParser> commonProvider) {
    this.geoModule = geoModule;
    this.eventBusProvider = eventBusProvider;
    this.commonProvider = commonProvider;
  }

  @Override
  public GeoCallInfoParser get() {
    // The providers are read logger first, then time parser, and a new parser is made on every
    // call; a null result raises a NullPointerException.
    return Preconditions.checkNotNull(
            GeoModule.newGeoCalc(eventBusProvider.get(), commonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
