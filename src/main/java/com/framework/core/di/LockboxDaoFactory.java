/*
 * Provides a LockboxFileDownloader assembled from an HttpCommunicator, the ConfigRepository and
 * the job Logger. LockboxRepoFactory takes a downloader of this type as one of the inputs to
 * LockboxFileRepository.
 */
package com.framework.core.di;

import com.framework.core.session.ConfigRepository;
import com.framework.core.lockbox.repository.LockboxFileDownloader;
import com.framework.core.logging.Logger;
import com.framework.core.tls.http.HttpCommunicator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LockboxDaoFactory implements Factory<LockboxFileDownloader> {
  private final LockboxModule module;

  private final Provider<HttpCommunicator> clientProvider;

  private final Provider<ConfigRepository> configProvider;

  private final Provider<Logger> jobLogProvider;

  public LockboxDaoFactory(
      LockboxModule module,
      Provider<HttpCommunicator> clientProvider, Provider<ConfigRepository> configProvider, Provider<Logger> jobLogProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.configProvider = configProvider;
    this.jobLogProvider = jobLogProvider;
  }

  @Override
  public LockboxFileDownloader get() {
    // The providers are read in constructor order: communicator, config, logger. The communicator
    // is whichever HttpCommunicator binding the graph wires in, for example one of the two
    // OkHttpCommunicator factories.
    LockboxFileDownloader result = new LockboxFileDownloader(clientProvider.get(), configProvider.get(), jobLogProvider.get());

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
