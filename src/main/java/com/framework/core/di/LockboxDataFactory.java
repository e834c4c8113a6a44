/*
 * Builds the MessageBoardMapper by delegating to LockboxModule2.fileRepo, which pairs a
 * MessageBoardRepository with MessageBoardSettings. Those two input types are what
 * LockboxServiceFactory and LockboxEmptyFactory produce.
 */
package com.framework.core.di;

import com.framework.core.messageboards.MessageBoardMapper;
import com.framework.core.messageboards.MessageBoardRepository;
import com.framework.core.messageboards.MessageBoardSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LockboxDataFactory implements Factory<MessageBoardMapper> {
  private final LockboxModule2 module;

  private final Provider<MessageBoardRepository> routerProvider;

  private final Provider<MessageBoardSettings> defaultProvider;

  public LockboxDataFactory(
      LockboxModule2 module,
      Provider<MessageBoardRepository> routerProvider, Provider<MessageBoardSettings> defaultProvider) {
    this.module = module;
    this.routerProvider = routerProvider;
    this.defaultProvider = defaultProvider;
  }

  @Override
  public MessageBoardMapper get() {
    // fileRepo is static, so the stored module instance plays no part in the result.
    MessageBoardMapper result = LockboxModule2.fileRepo(routerProvider.get(), defaultProvider.get());

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
