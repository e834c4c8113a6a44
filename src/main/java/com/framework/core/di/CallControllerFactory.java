package com.framework.core.di;

public final class CallControllerFactory implements a.a.c {
    private final AppModule module;

    public CallControllerFactory(AppModule module) {
        this.module = module;
    }

    /**
     * Delegates to the static creator, so each call gets a new CallUtils.
     */
    @Override public final Object a() {
        return a.a.f.a(AppModule.createCallController(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
