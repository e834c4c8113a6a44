package com.framework.ui.di;

public final class CommonServiceProvider
        implements a.a.c {
    private final AppModule appModule;

    public CommonServiceProvider(AppModule appModule) {
        this.appModule = appModule;
    }

    /**
     * Each call returns a new ActivityTracker from AppModule.provideCommonService().
     */
    @Override
    public final Object a() {
        return a.a.f.a(AppModule.provideCommonService(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
