package com.framework.core.di;

public final class IoSchedulerFactory implements a.a.c {
    private final AppModule module;

    public IoSchedulerFactory(AppModule module) {
        this.module = module;
    }

    /**
     * Yields whatever AppModule.createIoScheduler returns, fetched anew on each call.
     */
    @Override public final Object a() {
        return a.a.f.a(AppModule.createIoScheduler(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
