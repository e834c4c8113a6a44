/*
 * Builds a FileSystemLockboxRepository from several file storage pieces plus the ConfigRepository
 * and the job logger. It takes two providers of the same FileStorageCache type, so which cache
 * ends up in which role is fixed only by its position in the constructor call.
 */
package com.framework.core.di;

import com.framework.core.common.filestorage.FileStorageManager;
import com.framework.core.common.filestorage.read.FileStorage;
import com.framework.core.common.filestorage.write.FileStorageCache;
import com.framework.core.session.ConfigRepository;
import com.framework.core.lockbox.repository.FileSystemLockboxRepository;
import com.framework.core.logging.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LockboxStoreFactory2 implements Factory<FileSystemLockboxRepository> {
  private final LockboxModule module;

  private final Provider<FileStorageManager> fileStorageProvider;

  /**
   * The first FileStorageCache input, passed as the second constructor argument.
   */
  private final Provider<FileStorageCache> storageCacheProvider;

  private final Provider<FileStorage> archiveProvider;

  /**
   * The second FileStorageCache input, of the same type as storageCacheProvider; it is passed
   * fourth, after the FileStorage.
   */
  private final Provider<FileStorageCache> tempStorageProvider;

  private final Provider<ConfigRepository> configProvider;

  private final Provider<Logger> jobLogProvider;

  public LockboxStoreFactory2(
      LockboxModule module,
      Provider<FileStorageManager> fileStorageProvider, Provider<FileStorageCache> storageCacheProvider, Provider<FileStorage> archiveProvider, Provider<FileStorageCache> tempStorageProvider, Provider<ConfigRepository> configProvider, Provider<Logger> jobLogProvider) {
    this.module = module;
    this.fileStorageProvider = fileStorageProvider;
    this.storageCacheProvider = storageCacheProvider;
    this.archiveProvider = archiveProvider;
    this.tempStorageProvider = tempStorageProvider;
    this.configProvider = configProvider;
    this.jobLogProvider = jobLogProvider;
  }

  @Override
  public FileSystemLockboxRepository get() {
    // The arguments follow field order exactly. Swapping the two cache providers would still
    // compile because both are FileStorageCache, so keep this order when editing.
    FileSystemLockboxRepository result = new FileSystemLockboxRepository(fileStorageProvider.get(), storageCacheProvider.get(), archiveProvider.get(), tempStorageProvider.get(), configProvider.get(), jobLogProvider.get());

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
