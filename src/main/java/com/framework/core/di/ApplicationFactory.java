package com.framework.core.di;

public final class ApplicationFactory implements a.a.c {
    private final AppModule module;

    public ApplicationFactory(AppModule module) {
        this.module = module;
    }

    /**
     * Returns the same Application instance the module was built with.
     */
    @Override public final Object a() {
        return a.a.f.a(module.application, "Cannot return null from a non-@Nullable @Provides method");
    }
}
