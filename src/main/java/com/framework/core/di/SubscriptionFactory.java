/*
 * Produces a StatusReportManager from a StatusReportRepo and a Logger via
 * NetworkModule2.provideSubscription, returning a new manager on each get().
 */
package com.framework.core.di;

import com.framework.core.logging.Logger;
import com.framework.core.status.StatusReportManager;
import com.framework.core.status.StatusReportRepo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SubscriptionFactory implements Factory<StatusReportManager> {
    private final NetworkModule2 module;
    private final Provider<StatusReportRepo> statusReportRepoProvider;
    private final Provider<Logger> loggerProvider;
    
    public SubscriptionFactory(NetworkModule2 module, Provider<StatusReportRepo> statusReportRepoProvider, Provider<Logger> loggerProvider) {
        this.module = module;
        this.statusReportRepoProvider = statusReportRepoProvider;
        this.loggerProvider = loggerProvider;
    }
    
    @Override
    public final StatusReportManager get() {
        // The repository comes from a provider rather than being built here, so the manager works
        // over the same StatusReportRepo that StateMachineFactory passes to StatusReportSender
        // when that provider returns one instance; a null result raises NullPointerException.
        return Preconditions.checkNotNull(
                NetworkModule2.provideSubscription(
                        this.statusReportRepoProvider.get(), 
                        this.loggerProvider.get()), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
