/*
 * Supplies the AppModule's Application as the Context, so each Context-taking service in
 * UiComponent receives the application object.
 */
package com.framework.ui.di;

public final class ContextProvider
        implements dagger.internal.Factory<android.content.Context> {
    private final AppModule appModule;

    public ContextProvider(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public final android.content.Context get() {
        return dagger.internal.Preconditions.checkNotNull(appModule.application, "Cannot return null from a non-@Nullable @Provides method");
    }
}
