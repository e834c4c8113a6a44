/*
 * Builds a LockboxRepository directly from a LockboxDao and a FileStorageManager taken from the
 * injected providers, without going through a module method.
 */
package com.framework.core.di;

import com.framework.core.common.filestorage.FileStorageManager;
import com.framework.core.db.room.chat.LockboxDao;
import com.framework.core.lockbox.repository.LockboxRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LockboxFactory implements Factory<LockboxRepository> {
  private final LockboxModule module;

  private final Provider<LockboxDao> dbProvider;

  private final Provider<FileStorageManager> fileStorageProvider;

  public LockboxFactory(
      LockboxModule module,
      Provider<LockboxDao> dbProvider,
      Provider<FileStorageManager> fileStorageProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
    this.fileStorageProvider = fileStorageProvider;
  }

  @Override
  public LockboxRepository get() {
    // Both providers are read on every call, the DAO first, and a new repository is constructed; a
    // constructor never yields null, so the check here always passes.
    return Preconditions.checkNotNull(
        new LockboxRepository(dbProvider.get(), fileStorageProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
