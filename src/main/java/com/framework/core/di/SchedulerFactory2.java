/*
 * Hands Dagger a Scheduler from GeoModule.newScheduler; every get starts a new single-thread
 * executor, so callers share a thread only if they share the returned instance.
 */
package com.framework.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class SchedulerFactory2 implements Factory<Scheduler> {
  private final GeoModule geoModule;

  public SchedulerFactory2(GeoModule geoModule) {
    this.geoModule = geoModule;
  }

  @Override
  public Scheduler get() {
    return Preconditions.checkNotNull(
            GeoModule.newScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
