/*
 * Creates a MessageBoardProvider from the injected Context and the ApplicationKey held by the
 * LockboxModule2 instance.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.messageboards.MessageBoardProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LockboxAssetFactory implements Factory<MessageBoardProvider> {
  private final LockboxModule2 module;

  private final Provider<Context> contextProvider;

  public LockboxAssetFactory(LockboxModule2 module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MessageBoardProvider get() {
    // Unlike most factories here, get() reads module state. module.config is the ApplicationKey
    // given to the LockboxModule2 constructor, so a null module makes this throw
    // NullPointerException.
    MessageBoardProvider result = new MessageBoardProvider(contextProvider.get(), module.config);

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
