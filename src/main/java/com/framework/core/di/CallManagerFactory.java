/*
 * Dagger factory that supplies an IdleModeMonitor. Each get call takes a Context and a Logger from
 * their providers and builds a new monitor.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.logging.Logger;
import com.framework.core.power.IdleModeMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CallManagerFactory implements Factory<IdleModeMonitor> {
  private final CallModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Logger> settingsProvider;

  public CallManagerFactory(CallModule module, Provider<Context> contextProvider,
      Provider<Logger> settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public IdleModeMonitor get() {
    // The object comes from a new expression, so it cannot be null and the null check always
    // passes.
    return Preconditions.checkNotNull(new IdleModeMonitor(contextProvider.get(), settingsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
