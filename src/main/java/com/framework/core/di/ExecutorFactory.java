/*
 * Supplies a Scheduler from NetworkModule2.provideExecutor; each get() wraps a newly created
 * single-thread executor, so work on one returned Scheduler runs one task at a time on its own
 * thread.
 */
package com.framework.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class ExecutorFactory implements Factory<Scheduler> {
    private final NetworkModule2 module;
    
    public ExecutorFactory(NetworkModule2 module) {
        this.module = module;
    }
    
    @Override
    public final Scheduler get() {
        return Preconditions.checkNotNull(
                NetworkModule2.provideExecutor(), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
