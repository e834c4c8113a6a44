/*
 * Dagger factory that supplies DefaultFileStorageCache as the FileStorageCache.
 */
package com.framework.core.di;

import com.framework.core.common.filestorage.write.DefaultFileStorageCache;
import com.framework.core.common.filestorage.write.FileStorageCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RemoteFileStorageFactory implements Factory<FileStorageCache> {
  private final FileStorageModule module;

  public RemoteFileStorageFactory(FileStorageModule module) {
    this.module = module;
  }

  @Override
  public FileStorageCache get() {
    // Needs no providers, and each call returns a new instance.
    return Preconditions.checkNotNull(new DefaultFileStorageCache(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
