/*
 * Dagger factory that builds an AppStorage from a Context.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.common.filestorage.AppStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FileStorageInstanceFactory implements Factory<AppStorage> {
  private final FileStorageModule module;

  private final Provider<Context> contextProvider;

  public FileStorageInstanceFactory(FileStorageModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppStorage get() {
    // Each call gets a Context from the provider and builds a new AppStorage. Nothing here keeps
    // the instance.
    return Preconditions.checkNotNull(new AppStorage(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
