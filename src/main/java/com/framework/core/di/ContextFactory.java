package com.framework.core.di;

public final class ContextFactory implements a.a.c {
    private final AppModule module;

    public ContextFactory(AppModule module) {
        this.module = module;
    }

    /**
     * This is the same object ApplicationFactory returns, handed out as Context.
     */
    @Override public final Object a() {
        return a.a.f.a(module.application, "Cannot return null from a non-@Nullable @Provides method");
    }
}
