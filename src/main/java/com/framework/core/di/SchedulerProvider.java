/*
 * Dagger factory that supplies a Scheduler backed by a new single-thread executor.
 */
package com.framework.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SchedulerProvider implements Factory<Scheduler> {
  private final ChatModule module;

  public SchedulerProvider(ChatModule module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    // Each call creates a new executor, so two calls give two schedulers with separate threads.
    return Preconditions.checkNotNull(Schedulers.from(Executors.newSingleThreadExecutor()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
