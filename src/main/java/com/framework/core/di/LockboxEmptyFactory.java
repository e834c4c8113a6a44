/*
 * Supplies MessageBoardSettings from LockboxModule2.defaultSettings(), which calls the no-argument
 * constructor, so every get() returns a separate default instance built without any inputs.
 */
package com.framework.core.di;

import com.framework.core.messageboards.MessageBoardSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LockboxEmptyFactory implements Factory<MessageBoardSettings> {
  private final LockboxModule2 module;

  public LockboxEmptyFactory(LockboxModule2 module) {
    this.module = module;
  }

  @Override
  public MessageBoardSettings get() {
    MessageBoardSettings result = LockboxModule2.defaultSettings();

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
