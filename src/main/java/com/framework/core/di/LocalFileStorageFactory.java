/*
 * Dagger factory that supplies DefaultFileStorage as the FileStorage.
 */
package com.framework.core.di;

import com.framework.core.common.filestorage.read.DefaultFileStorage;
import com.framework.core.common.filestorage.read.FileStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocalFileStorageFactory implements Factory<FileStorage> {
  private final FileStorageModule module;

  public LocalFileStorageFactory(FileStorageModule module) {
    this.module = module;
  }

  @Override
  public FileStorage get() {
    // Needs no providers, and each call returns a new DefaultFileStorage.
    return Preconditions.checkNotNull(new DefaultFileStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
