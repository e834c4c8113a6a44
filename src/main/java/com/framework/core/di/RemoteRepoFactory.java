/*
 * Supplies a SipServiceWrapper by passing the provider's Logger to
 * NetworkModule2.provideRemoteRepo, which returns a new wrapper per call; a null result raises
 * NullPointerException.
 */
package com.framework.core.di;

import com.framework.core.logging.Logger;
import com.framework.core.sip2.SipServiceWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RemoteRepoFactory implements Factory<SipServiceWrapper> {
    private final NetworkModule2 module;
    private final Provider<Logger> loggerProvider;

    public RemoteRepoFactory(NetworkModule2 module, Provider<Logger> loggerProvider) {
        this.module = module;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public final SipServiceWrapper get() {
        // The Logger provider is read each time, so each wrapper gets whatever Logger that
        // provider hands out at that moment.
        return Preconditions.checkNotNull(
                NetworkModule2.provideRemoteRepo(this.loggerProvider.get()), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
