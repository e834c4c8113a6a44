package com.framework.ui.di;

import com.framework.core.CoreServices;
import com.framework.ui.LocaleUpdater;

public final class ConfigProvider
        implements a.a.c {
    private final AppModule appModule;

    public ConfigProvider(AppModule appModule) {
        this.appModule = appModule;
    }

    /**
     * Each call builds a new LocaleUpdater from the stored Application and CoreServices' session
     * manager.
     */
    @Override
    public final Object a() {
        return a.a.f.a(new LocaleUpdater(appModule.application, CoreServices.getInstance().sessionManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
