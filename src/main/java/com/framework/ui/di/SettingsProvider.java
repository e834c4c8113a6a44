/*
 * Builds the BadgeManager through AppModule.provideSettings with the injected Logger; the factory
 * adds the SwnDirect cache manager and settings. UiComponent shares the result between the menu,
 * the UiListener and the dialogs field.
 */
package com.framework.ui.di;

import com.framework.core.logging.Logger;

public final class SettingsProvider
        implements dagger.internal.Factory<com.framework.ui.BadgeManager> {
    private final AppModule appModule;
    private final javax.inject.Provider<Logger> logger;

    public SettingsProvider(AppModule appModule, javax.inject.Provider<Logger> coreAgent) {
        this.appModule = appModule;
        this.logger = coreAgent;
    }

    @Override
    public final com.framework.ui.BadgeManager get() {
        return dagger.internal.Preconditions.checkNotNull(AppModule.provideSettings(logger.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
