/*
 * Hands out a new ActivityTracker from the no-argument AppModule.provideCommonService on each get.
 * UiComponent caches it, so GeoManager and UiListener share one tracker.
 */
package com.framework.ui.di;

public final class CommonServiceProvider
        implements dagger.internal.Factory<com.framework.ui.common.tracking.ActivityTracker> {
    private final AppModule appModule;

    public CommonServiceProvider(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public final com.framework.ui.common.tracking.ActivityTracker get() {
        return dagger.internal.Preconditions.checkNotNull(AppModule.provideCommonService(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
