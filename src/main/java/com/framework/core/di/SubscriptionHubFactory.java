/*
 * Supplies a StatusReportRepo, built from the provider's Logger by
 * NetworkModule2.provideSubscriptionHub; it is the repository type that SubscriptionFactory and
 * StateMachineFactory take as input.
 */
package com.framework.core.di;

import com.framework.core.logging.Logger;
import com.framework.core.status.StatusReportRepo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SubscriptionHubFactory implements Factory<StatusReportRepo> {
    private final NetworkModule2 module;
    private final Provider<Logger> loggerProvider;
    
    public SubscriptionHubFactory(NetworkModule2 module, Provider<Logger> loggerProvider) {
        this.module = module;
        this.loggerProvider = loggerProvider;
    }
    
    @Override
    public final StatusReportRepo get() {
        // Nothing is cached here: two get() calls give two separate repositories.
        return Preconditions.checkNotNull(
                NetworkModule2.provideSubscriptionHub(this.loggerProvider.get()), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
