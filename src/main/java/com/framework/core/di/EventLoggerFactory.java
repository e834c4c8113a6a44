/*
 * Builds the EventNotifier by choosing the ServerEventNotifier implementation and feeding it the
 * Context and ConfigRepository from their providers. Code that depends on the EventNotifier
 * interface receives this server-backed variant through get().
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.session.ConfigRepository;
import com.framework.core.lockbox.eventlogger.EventNotifier;
import com.framework.core.lockbox.eventlogger.server.ServerEventNotifier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventLoggerFactory implements Factory<EventNotifier> {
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
  public EventNotifier get() {
    // Both providers are read on every get() call, context first and then config, matching the
    // constructor's parameter order.
    EventNotifier result = new ServerEventNotifier(contextProvider.get(), configProvider.get());

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
