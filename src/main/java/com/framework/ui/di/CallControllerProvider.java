package com.framework.ui.di;

public final class CallControllerProvider
        implements a.a.c {
    private final AppModule appModule;

    public CallControllerProvider(AppModule appModule) {
        this.appModule = appModule;
    }

    /**
     * Reads callManager from AppModule.coreConfig rather than from CoreServices.getInstance().
     */
    @Override
    public final Object a() {
        return a.a.f.a(appModule.coreConfig.callManager, "Cannot return null from a non-@Nullable @Provides method");
    }
}
