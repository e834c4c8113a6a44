/*
 * Builds a StatusReportSender from a StatusReportRepo, ServerApiClient, SessionManager,
 * ConfigRepository and Logger via NetworkModule2.provideStateMachine. Because it asks for a
 * SessionManager, getting a sender also pulls in everything RouterFactory needs whenever that
 * provider is backed by an unscoped RouterFactory.
 */
package com.framework.core.di;

import com.framework.core.session.ConfigRepository;
import com.framework.core.logging.Logger;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.sip.SessionManager;
import com.framework.core.status.StatusReportRepo;
import com.framework.core.status.StatusReportSender;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StateMachineFactory implements Factory<StatusReportSender> {
    private final NetworkModule2 module;
    /**
     * The same StatusReportRepo type also feeds SubscriptionFactory's StatusReportManager; the two
     * share one repository only if this provider returns one instance.
     */
    private final Provider<StatusReportRepo> statusReportRepoProvider;
    private final Provider<ServerApiClient> serverApiClientProvider;
    private final Provider<SessionManager> sessionManagerProvider;
    private final Provider<ConfigRepository> configProvider;
    private final Provider<Logger> loggerProvider;
    
    public StateMachineFactory(NetworkModule2 module, Provider<StatusReportRepo> statusReportRepoProvider, Provider<ServerApiClient> serverApiClientProvider, Provider<SessionManager> sessionManagerProvider, Provider<ConfigRepository> configProvider, Provider<Logger> loggerProvider) {
        this.module = module;
        this.statusReportRepoProvider = statusReportRepoProvider;
        this.serverApiClientProvider = serverApiClientProvider;
        this.sessionManagerProvider = sessionManagerProvider;
        this.configProvider = configProvider;
        this.loggerProvider = loggerProvider;
    }
    
    @Override
    public final StatusReportSender get() {
        // Providers are read in parameter order; each call yields a new sender, checked for null.
        return Preconditions.checkNotNull(
                NetworkModule2.provideStateMachine(
                        this.statusReportRepoProvider.get(), 
                        this.serverApiClientProvider.get(), 
                        this.sessionManagerProvider.get(), 
                        this.configProvider.get(), 
                        this.loggerProvider.get()), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
