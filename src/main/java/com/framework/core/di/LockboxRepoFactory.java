/*
 * Builds the LockboxFileRepository by combining a FileSystemLockboxRepository, a LockboxRepository
 * and a LockboxFileDownloader with the job logger, a fixed root path and the Android main-thread
 * scheduler. The file-system repository and the downloader are the types that LockboxStoreFactory2
 * and LockboxDaoFactory produce.
 */
package com.framework.core.di;

import com.framework.core.lockbox.repository.FileSystemLockboxRepository;
import com.framework.core.lockbox.repository.LockboxFileDownloader;
import com.framework.core.lockbox.repository.LockboxFileRepository;
import com.framework.core.lockbox.repository.LockboxRepository;
import com.framework.core.logging.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Provider;

public final class LockboxRepoFactory implements Factory<LockboxFileRepository> {
  private final LockboxModule module;

  private final Provider<FileSystemLockboxRepository> coreProvider;

  private final Provider<LockboxRepository> serviceProvider;

  private final Provider<LockboxFileDownloader> daoProvider;

  private final Provider<Logger> jobLogProvider;

  public LockboxRepoFactory(
      LockboxModule module,
      Provider<FileSystemLockboxRepository> coreProvider, Provider<LockboxRepository> serviceProvider, Provider<LockboxFileDownloader> daoProvider, Provider<Logger> jobLogProvider) {
    this.module = module;
    this.coreProvider = coreProvider;
    this.serviceProvider = serviceProvider;
    this.daoProvider = daoProvider;
    this.jobLogProvider = jobLogProvider;
  }

  @Override
  public LockboxFileRepository get() {
    // "/Root" and AndroidSchedulers.mainThread() are fixed here rather than injected, so neither
    // can be swapped through the graph. The logger goes between them, as the fifth argument.
    LockboxFileRepository result = new LockboxFileRepository(coreProvider.get(), serviceProvider.get(), daoProvider.get(), "/Root", jobLogProvider.get(), AndroidSchedulers.mainThread());

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
