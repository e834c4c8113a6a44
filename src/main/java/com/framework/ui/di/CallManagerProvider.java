package com.framework.ui.di;

import android.content.Context;

public final class CallManagerProvider
        implements a.a.c {
    private final AppModule appModule;
    private final javax.a.a_2<Context> context;

    public CallManagerProvider(AppModule appModule, javax.a.a_2<Context> coreModule) {
        this.appModule = appModule;
        this.context = coreModule;
    }

    /**
     * Each call builds a new SpeakerController from the Context returned by context.a().
     */
    @Override
    public final Object a() {
        return a.a.f.a(AppModule.provideCallManager(context.a()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
