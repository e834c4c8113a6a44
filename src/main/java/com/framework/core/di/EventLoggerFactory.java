package com.framework.core.di;

import android.content.Context;

import com.framework.core.session.ConfigRepository;
import com.framework.core.lockbox.eventlogger.EventLogger;
import com.framework.core.lockbox.eventlogger.server.ServerEventLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Binds the EventLogger interface to ServerEventLogger, so anything injecting EventLogger gets the
 * server implementation built from the context and config.
 */
public final class EventLoggerFactory implements Factory<EventLogger> {
  private final LockboxModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ConfigRepository> configProvider;

  public EventLoggerFactory(
      LockboxModule module,
      Provider<Context> contextProvider, Provider<ConfigRepository> configProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public EventLogger get() {
    EventLogger result = new ServerEventLogger(contextProvider.get(), configProvider.get());

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
