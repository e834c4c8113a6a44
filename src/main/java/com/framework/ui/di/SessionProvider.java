package com.framework.ui.di;

public final class SessionProvider
        implements a.a.c {
    private final AppModule appModule;

    public SessionProvider(AppModule appModule) {
        this.appModule = appModule;
    }

    /**
     * Returns coreConfig.preferences. UiComponent holds this supplier as its Logger source, named
     * session.
     */
    @Override
    public final Object a() {
        return a.a.f.a(appModule.coreConfig.preferences, "Cannot return null from a non-@Nullable @Provides method");
    }
}
