/*
 * Provides a LockboxFileFilter by constructing one directly on each get; because the value comes
 * from a constructor, the not-null check can never fail.
 */
package com.framework.core.di;

import com.framework.core.lockbox.filter.LockboxFileFilter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LockboxStoreFactory implements Factory<LockboxFileFilter> {
  private final LockboxModule module;

  public LockboxStoreFactory(LockboxModule module) {
    this.module = module;
  }

  @Override
  public LockboxFileFilter get() {
    return Preconditions.checkNotNull(
        new LockboxFileFilter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
