package com.framework.core.di;

public final class ExecutorFactory2 implements a.a.c {
    private final AppModule module;

    public ExecutorFactory2(AppModule module) {
        this.module = module;
    }

    /**
     * Despite the class name, this yields a RootDetector, a new one per call.
     */
    @Override public final Object a() {
        return a.a.f.a(AppModule.createExecutor(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
