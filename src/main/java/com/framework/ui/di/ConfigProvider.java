/*
 * Builds a LocaleUpdater from the AppModule's Application and the SwnDirect session manager on
 * each get, constructing it directly rather than through an AppModule factory.
 */
package com.framework.ui.di;

import com.framework.core.SwnDirect;
import com.framework.ui.LocaleUpdater;

public final class ConfigProvider
        implements dagger.internal.Factory<LocaleUpdater> {
    private final AppModule appModule;

    public ConfigProvider(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public final LocaleUpdater get() {
        return dagger.internal.Preconditions.checkNotNull(new LocaleUpdater(appModule.application, SwnDirect.getInstance().sessionManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
