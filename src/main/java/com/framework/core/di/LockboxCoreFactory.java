/*
 * Supplies a LockboxValidator that receives the Logger from the job log provider, building a fresh
 * validator on each get() call. LockboxFactory2 takes a LockboxValidator among the inputs it
 * passes to LockboxManager.
 */
package com.framework.core.di;

import com.framework.core.lockbox.LockboxValidator;
import com.framework.core.logging.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LockboxCoreFactory implements Factory<LockboxValidator> {
  private final LockboxModule module;

  private final Provider<Logger> jobLogProvider;

  public LockboxCoreFactory(LockboxModule module, Provider<Logger> jobLogProvider) {
    this.module = module;
    this.jobLogProvider = jobLogProvider;
  }

  @Override
  public LockboxValidator get() {
    LockboxValidator result = new LockboxValidator(jobLogProvider.get());

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
