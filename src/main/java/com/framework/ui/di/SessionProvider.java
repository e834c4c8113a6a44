/*
 * Supplies the core configuration's preferences field as the Logger; because UiComponent caches
 * it, every Logger injected there is that one object.
 */
package com.framework.ui.di;

public final class SessionProvider
        implements dagger.internal.Factory<com.framework.core.logging.Logger> {
    private final AppModule appModule;

    public SessionProvider(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public final com.framework.core.logging.Logger get() {
        return dagger.internal.Preconditions.checkNotNull(appModule.coreConfig.preferences, "Cannot return null from a non-@Nullable @Provides method");
    }
}
