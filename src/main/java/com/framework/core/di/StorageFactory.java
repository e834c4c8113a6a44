/*
 * Supplies a NetworkStateManager by passing a Context and a Logger from their providers to
 * NetworkModule2.provideStorage, which constructs it; each get() builds a new one.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.logging.Logger;
import com.framework.core.sip.NetworkStateManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageFactory implements Factory<NetworkStateManager> {

    private final NetworkModule2 module;

    private final Provider<Context> contextProvider;

    private final Provider<Logger> loggerProvider;

    public StorageFactory(NetworkModule2 module, Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public final NetworkStateManager get() {
        // Context is read before Logger, matching the argument order; a null result raises
        // NullPointerException with the message below.
        return Preconditions.checkNotNull(
                NetworkModule2.provideStorage(contextProvider.get(), loggerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
