package com.framework.core.di;

public final class ProcessNameFactory implements a.a.c {
    private final AppModule module;

    public ProcessNameFactory(AppModule module) {
        this.module = module;
    }

    /**
     * Reads the field on each call, so a later reassignment is returned.
     */
    @Override public final Object a() {
        return a.a.f.a(module.processName, "Cannot return null from a non-@Nullable @Provides method");
    }
}
