package com.framework.ui.di;

public final class ContextProvider
        implements a.a.c {
    private final AppModule appModule;

    public ContextProvider(AppModule appModule) {
        this.appModule = appModule;
    }

    /**
     * Supplies the Application as the Context, the same object ApplicationProvider returns.
     */
    @Override
    public final Object a() {
        return a.a.f.a(appModule.application, "Cannot return null from a non-@Nullable @Provides method");
    }
}
