package com.framework.core.di;

public final class MainSchedulerFactory implements a.a.c {
    private final AppModule module;

    public MainSchedulerFactory(AppModule module) {
        this.module = module;
    }

    /**
     * Yields whatever AppModule.createMainScheduler returns, fetched anew on each call.
     */
    @Override public final Object a() {
        return a.a.f.a(AppModule.createMainScheduler(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
