/*
 * Hands out the ForegroundNotificationProvider held by the GeoModule instance, so every get
 * returns that same stored object rather than building one.
 */
package com.framework.core.di;

import com.framework.core.geo.geo_communicator.android_service.ForegroundNotificationProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommunicatorServiceFactory implements Factory<ForegroundNotificationProvider> {
  private GeoModule geoModule;

  public CommunicatorServiceFactory(GeoModule geoModule) {
    this.geoModule = geoModule;
  }

  @Override
  public ForegroundNotificationProvider get() {
    return provideService(geoModule);
  }

  /**
   * Static entry that reads the module's service field directly; if the module was built with
   * null, this throws a NullPointerException here.
   */
  public static ForegroundNotificationProvider provideService(GeoModule instance) {
    return Preconditions.checkNotNull(
            instance.service, "Cannot return null from a non-@Nullable @Provides method");
  }
}
