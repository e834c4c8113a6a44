/*
 * Dagger factory that builds a FileStorageImpl by wrapping a FileStorage from one provider,
 * together with CommonDependencies and a key String.
 */
package com.framework.core.di;

import com.framework.core.common.config.CommonDependencies;
import com.framework.core.common.filestorage.read.FileStorage;
import com.framework.core.common.filestorage.read.FileStorageImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FileStorageFactory implements Factory<FileStorage> {
  private final ServiceModule module;

  private final Provider<FileStorage> fileStorageProvider;

  private final Provider<CommonDependencies> configProvider;

  private final Provider<String> keyProvider;

  public FileStorageFactory(ServiceModule module, Provider<FileStorage> fileStorageProvider,
      Provider<CommonDependencies> configProvider, Provider<String> keyProvider) {
    this.module = module;
    this.fileStorageProvider = fileStorageProvider;
    this.configProvider = configProvider;
    this.keyProvider = keyProvider;
  }

  @Override
  public FileStorage get() {
    // The inner FileStorage must come from some binding other than this factory, or get would keep
    // calling itself. Each call builds a new wrapper.
    return Preconditions.checkNotNull(new FileStorageImpl(fileStorageProvider.get(), configProvider.get(), keyProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
