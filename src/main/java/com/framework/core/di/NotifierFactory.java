/*
 * Supplies a ManagedConfigController by reading a Context, ConfigRepository and Logger from their
 * providers and passing them to NetworkModule2.provideNotifier, which calls the constructor in
 * that same order.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.session.ConfigRepository;
import com.framework.core.logging.Logger;
import com.framework.core.managedconfig.ManagedConfigController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotifierFactory implements Factory<ManagedConfigController> {
    private final NetworkModule2 module;
    private final Provider<Context> contextProvider;
    private final Provider<ConfigRepository> configProvider;
    private final Provider<Logger> loggerProvider;
    
    public NotifierFactory(NetworkModule2 module, Provider<Context> contextProvider, Provider<ConfigRepository> configProvider, Provider<Logger> loggerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.loggerProvider = loggerProvider;
    }
    
    @Override
    public final ManagedConfigController get() {
        // A new controller is built on each get(); if the module method returned null,
        // Preconditions.checkNotNull would throw NullPointerException with the message below.
        return Preconditions.checkNotNull(
                NetworkModule2.provideNotifier(
                        this.contextProvider.get(),
                        this.configProvider.get(),
                        this.loggerProvider.get()), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
