/*
 * Dagger factory that supplies a Scheduler by delegating to DatabaseModule.provideIoScheduler.
 */
package com.framework.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class SchedulerFactory implements Factory<Scheduler> {
    private final DatabaseModule module;

    public SchedulerFactory(DatabaseModule module) {
        this.module = module;
    }

    @Override
    public Scheduler get() {
        // Each call returns a Scheduler backed by its own new single thread.
        return Preconditions.checkNotNull(DatabaseModule.provideIoScheduler(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
