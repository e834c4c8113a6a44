/*
 * Returns the AppModule's Application on each get; checkNotNull throws a NullPointerException with
 * the given message if that field is null.
 */
package com.framework.ui.di;

public final class ApplicationProvider
        implements dagger.internal.Factory<android.app.Application> {
    private final AppModule appModule;

    public ApplicationProvider(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public final android.app.Application get() {
        return dagger.internal.Preconditions.checkNotNull(appModule.application, "Cannot return null from a non-@Nullable @Provides method");
    }
}
