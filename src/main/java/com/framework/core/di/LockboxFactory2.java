/*
 * Assembles the LockboxManager from nine collaborators: SIP message controller, event notifier,
 * file repository, config, direct assets loader, validator, geo manager, file filter and job
 * logger. get() pulls each dependency from its provider into a local and then calls the
 * constructor once, so every call creates a new manager. Several inputs share types with objects
 * built by other factories here, such as LockboxFileRepository from LockboxRepoFactory and
 * EventNotifier from EventLoggerFactory.
 */
package com.framework.core.di;

import com.framework.core.directassets.DirectAssetsLoader;
import com.framework.core.session.ConfigRepository;
import com.framework.core.geo.GeoManager;
import com.framework.core.lockbox.LockboxManager;
import com.framework.core.lockbox.LockboxValidator;
import com.framework.core.lockbox.eventlogger.EventNotifier;
import com.framework.core.lockbox.filter.LockboxFileFilter;
import com.framework.core.lockbox.repository.LockboxFileRepository;
import com.framework.core.logging.Logger;
import com.framework.core.sip2.SipMessageController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LockboxFactory2 implements Factory<LockboxManager> {
  private final LockboxModule module;

  private final Provider<SipMessageController> sessionProvider;

  private final Provider<EventNotifier> eventLoggerProvider;

  private final Provider<LockboxFileRepository> repoProvider;

  private final Provider<ConfigRepository> configProvider;

  /**
   * Supplies the DirectAssetsLoader that reaches the manager as prefs.
   */
  private final Provider<DirectAssetsLoader> prefsProvider;

  /**
   * Supplies the LockboxValidator passed to the manager as validator.
   */
  private final Provider<LockboxValidator> lockboxConfigProvider;

  private final Provider<GeoManager> geoProvider;

  /**
   * Supplies the LockboxFileFilter passed to the manager as filter.
   */
  private final Provider<LockboxFileFilter> serviceProvider;

  private final Provider<Logger> jobLogProvider;

  public LockboxFactory2(
      LockboxModule module,
      Provider<SipMessageController> sessionProvider, Provider<EventNotifier> eventLoggerProvider, Provider<LockboxFileRepository> repoProvider, Provider<ConfigRepository> configProvider, Provider<DirectAssetsLoader> prefsProvider, Provider<LockboxValidator> lockboxConfigProvider, Provider<GeoManager> geoProvider, Provider<LockboxFileFilter> serviceProvider, Provider<Logger> jobLogProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.eventLoggerProvider = eventLoggerProvider;
    this.repoProvider = repoProvider;
    this.configProvider = configProvider;
    this.prefsProvider = prefsProvider;
    this.lockboxConfigProvider = lockboxConfigProvider;
    this.geoProvider = geoProvider;
    this.serviceProvider = serviceProvider;
    this.jobLogProvider = jobLogProvider;
  }

  @Override
  public LockboxManager get() {
    // Each provider is read exactly once per get() call, in field order. A provider that throws
    // aborts the call before any manager exists.
    SipMessageController session = sessionProvider.get();
    EventNotifier eventLogger = eventLoggerProvider.get();
    LockboxFileRepository repo = repoProvider.get();
    ConfigRepository config = configProvider.get();
    DirectAssetsLoader prefs = prefsProvider.get();
    LockboxValidator validator = lockboxConfigProvider.get();
    GeoManager geo = geoProvider.get();
    LockboxFileFilter filter = serviceProvider.get();
    Logger jobLog = jobLogProvider.get();
    // The argument order differs from the fetch order because prefs comes before config here. When
    // editing, keep this list aligned with LockboxManager's constructor rather than with the
    // locals above.
    LockboxManager result = new LockboxManager(session, eventLogger, repo, prefs, config, validator, geo, filter, jobLog);

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
