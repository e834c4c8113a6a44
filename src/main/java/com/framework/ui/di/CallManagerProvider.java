/*
 * Builds a SpeakerController through AppModule.provideCallManager from the injected Context, which
 * UiComponent backs with the AppModule's Application. The cached result becomes the callController
 * field in injectMembers.
 */
package com.framework.ui.di;

import android.content.Context;

public final class CallManagerProvider
        implements dagger.internal.Factory<com.framework.ui.call.SpeakerController> {
    private final AppModule appModule;
    private final javax.inject.Provider<Context> context;

    public CallManagerProvider(AppModule appModule, javax.inject.Provider<Context> coreModule) {
        this.appModule = appModule;
        this.context = coreModule;
    }

    /**
     * Each call builds a new SpeakerController from the Context returned by context.get().
     */
    @Override
    public final com.framework.ui.call.SpeakerController get() {
        return dagger.internal.Preconditions.checkNotNull(AppModule.provideCallManager(context.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
