/*
 * Dagger factory that builds a FileStorageManager from a storage name String and an AppStorage.
 */
package com.framework.core.di;

import com.framework.core.common.filestorage.AppStorage;
import com.framework.core.common.filestorage.FileStorageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FileStorageManagerFactory implements Factory<FileStorageManager> {
  private final FileStorageModule module;

  private final Provider<String> storageNameProvider;

  private final Provider<AppStorage> localStorageProvider;

  public FileStorageManagerFactory(FileStorageModule module,
      Provider<String> storageNameProvider, Provider<AppStorage> localStorageProvider) {
    this.module = module;
    this.storageNameProvider = storageNameProvider;
    this.localStorageProvider = localStorageProvider;
  }

  @Override
  public FileStorageManager get() {
    // The name comes first and the AppStorage second, matching the constructor's order. Both
    // providers are asked on every call.
    return Preconditions.checkNotNull(new FileStorageManager(storageNameProvider.get(), localStorageProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
