package com.framework.ui.di;

public final class ApplicationProvider
        implements a.a.c {
    private final AppModule appModule;

    public ApplicationProvider(AppModule appModule) {
        this.appModule = appModule;
    }

    /**
     * Returns the Application stored in AppModule. ContextProvider returns this same object.
     */
    @Override
    public final Object a() {
        return a.a.f.a(appModule.application, "Cannot return null from a non-@Nullable @Provides method");
    }
}
