/*
 * Supplies RxJava's IO scheduler through AppModule.createIoScheduler. Schedulers.io() hands back
 * one shared scheduler backed by a growable thread pool meant for blocking work.
 */
package com.framework.core.di;

public final class IoSchedulerFactory implements dagger.internal.Factory<io.reactivex.Scheduler> {
    private final AppModule module;

    public IoSchedulerFactory(AppModule module) {
        this.module = module;
    }

    @Override public final io.reactivex.Scheduler get() {
        return dagger.internal.Preconditions.checkNotNull(AppModule.createIoScheduler(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
