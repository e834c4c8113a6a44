/*
 * Supplies a TimeParser to Dagger by calling GeoModule.newCommonStore, which builds a new
 * GeoTimeParser on each get, and turns a null result into a NullPointerException.
 */
package com.framework.core.di;

import com.framework.core.common.TimeParser;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommonStoreFactory implements Factory<TimeParser> {
  private final GeoModule geoModule;

  public CommonStoreFactory(GeoModule geoModule) {
    this.geoModule = geoModule;
  }

  @Override
  public TimeParser get() {
    return Preconditions.checkNotNull(
            GeoModule.newCommonStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
