/*
 * Dagger factory that builds a FileStorageCacheImpl. Each get call takes an inner
 * FileStorageCache, the CommonDependencies and a key String from their providers and wraps them in
 * a new instance.
 */
package com.framework.core.di;

import com.framework.core.common.config.CommonDependencies;
import com.framework.core.common.filestorage.write.FileStorageCache;
import com.framework.core.common.filestorage.write.FileStorageCacheImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FileStorageCacheFactory implements Factory<FileStorageCache> {
  private final ServiceModule module;

  private final Provider<FileStorageCache> fileStorageCacheProvider;

  private final Provider<CommonDependencies> configProvider;

  private final Provider<String> keyProvider;

  public FileStorageCacheFactory(ServiceModule module,
      Provider<FileStorageCache> fileStorageCacheProvider,
      Provider<CommonDependencies> configProvider, Provider<String> keyProvider) {
    this.module = module;
    this.fileStorageCacheProvider = fileStorageCacheProvider;
    this.configProvider = configProvider;
    this.keyProvider = keyProvider;
  }

  @Override
  public FileStorageCache get() {
    // The inner FileStorageCache provider must not be bound back to this factory, or each get
    // would call itself without end. Arguments are passed by position: cache, config, key.
    return Preconditions.checkNotNull(new FileStorageCacheImpl(fileStorageCacheProvider.get(), configProvider.get(), keyProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
