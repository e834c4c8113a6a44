package com.framework.ui.di;

import com.framework.core.logging.Logger;

public final class SettingsProvider
        implements a.a.c {
    private final AppModule appModule;
    private final javax.a.a_2<Logger> logger;

    public SettingsProvider(AppModule appModule, javax.a.a_2<Logger> coreAgent) {
        this.appModule = appModule;
        this.logger = coreAgent;
    }

    /**
     * Despite the name, it builds a BadgeManager from CoreServices' cache manager and settings
     * plus the given Logger.
     */
    @Override
    public final Object a() {
        return a.a.f.a(AppModule.provideSettings(logger.a()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
