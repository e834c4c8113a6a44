/*
 * Supplies AndroidSchedulers.mainThread() through AppModule.createMainScheduler. Work observed on
 * this scheduler runs on Android's main looper thread.
 */
package com.framework.core.di;

public final class MainSchedulerFactory implements dagger.internal.Factory<io.reactivex.Scheduler> {
    private final AppModule module;

    public MainSchedulerFactory(AppModule module) {
        this.module = module;
    }

    @Override public final io.reactivex.Scheduler get() {
        return dagger.internal.Preconditions.checkNotNull(AppModule.createMainScheduler(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
