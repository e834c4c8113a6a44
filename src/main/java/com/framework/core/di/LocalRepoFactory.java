/*
 * Supplies a ParserFactory by passing the Logger from its provider to
 * NetworkModule2.provideLocalRepo, which constructs a new ParserFactory per call.
 */
package com.framework.core.di;

import com.framework.core.logging.Logger;
import com.framework.core.sip.parser.ParserFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocalRepoFactory implements Factory<ParserFactory> {
    private final NetworkModule2 module;
    private final Provider<Logger> loggerProvider;
    
    public LocalRepoFactory(NetworkModule2 module, Provider<Logger> loggerProvider) {
        this.module = module;
        this.loggerProvider = loggerProvider;
    }
    
    @Override
    public final ParserFactory get() {
        // A null ParserFactory is never passed on; the check throws NullPointerException with the
        // @Provides message instead.
        return Preconditions.checkNotNull(
                NetworkModule2.provideLocalRepo(this.loggerProvider.get()), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
