package com.framework.ui.di;

import android.content.Context;

import com.framework.core.logging.Logger;

public final class CallSessionProvider
        implements a.a.c {
    private final AppModule appModule;
    private final javax.a.a_2<Context> context;
    private final javax.a.a_2<Logger> logger;

    public CallSessionProvider(AppModule appModule, javax.a.a_2<Context> coreModule, javax.a.a_2<Logger> coreAgent) {
        this.appModule = appModule;
        this.context = coreModule;
        this.logger = coreAgent;
    }

    /**
     * Builds a CallSoundPlayer through AppModule.provideCallController. UiComponent assigns it to
     * uiManager.callRouter.
     */
    @Override
    public final Object a() {
        return a.a.f.a(AppModule.provideCallController(context.a(), logger.a()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
