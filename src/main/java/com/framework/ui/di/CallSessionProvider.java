/*
 * Builds a CallSoundPlayer through AppModule.provideCallController from the injected Context and
 * Logger; that factory also takes the session manager from SwnDirect. The Context provider is
 * asked first, then the Logger provider.
 */
package com.framework.ui.di;

import android.content.Context;

import com.framework.core.logging.Logger;

public final class CallSessionProvider
        implements dagger.internal.Factory<com.framework.ui.call.CallSoundPlayer> {
    private final AppModule appModule;
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<Logger> logger;

    public CallSessionProvider(AppModule appModule, javax.inject.Provider<Context> coreModule, javax.inject.Provider<Logger> coreAgent) {
        this.appModule = appModule;
        this.context = coreModule;
        this.logger = coreAgent;
    }

    @Override
    public final com.framework.ui.call.CallSoundPlayer get() {
        return dagger.internal.Preconditions.checkNotNull(AppModule.provideCallController(context.get(), logger.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
