/*
 * Supplies the MessageBoardRepository by forwarding the direct assets loader, config,
 * MessageBoardProvider and logger to LockboxModule2.router. The MessageBoardProvider input is the
 * type LockboxAssetFactory builds, and the resulting repository is the input type for
 * LockboxDataFactory's mapper.
 */
package com.framework.core.di;

import com.framework.core.directassets.DirectAssetsLoader;
import com.framework.core.session.ConfigRepository;
import com.framework.core.logging.Logger;
import com.framework.core.messageboards.MessageBoardProvider;
import com.framework.core.messageboards.MessageBoardRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LockboxServiceFactory implements Factory<MessageBoardRepository> {
  private final LockboxModule2 module;

  private final Provider<DirectAssetsLoader> storageProvider;

  private final Provider<ConfigRepository> configProvider;

  private final Provider<MessageBoardProvider> assetProvider;

  private final Provider<Logger> jobLogProvider;

  public LockboxServiceFactory(
      LockboxModule2 module,
      Provider<DirectAssetsLoader> storageProvider, Provider<ConfigRepository> configProvider, Provider<MessageBoardProvider> assetProvider, Provider<Logger> jobLogProvider) {
    this.module = module;
    this.storageProvider = storageProvider;
    this.configProvider = configProvider;
    this.assetProvider = assetProvider;
    this.jobLogProvider = jobLogProvider;
  }

  @Override
  public MessageBoardRepository get() {
    // router is static, so the module instance is not touched. The field called storageProvider
    // holds the DirectAssetsLoader, and router reads only its assetsSubject.
    MessageBoardRepository result = LockboxModule2.router(storageProvider.get(), configProvider.get(), assetProvider.get(), jobLogProvider.get());

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
