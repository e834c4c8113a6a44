/*
 * Builds a ServerApiClient from a ServiceCaller, the endpoint stored in the module's ApiConfig, a
 * ConfigRepository and a Logger. It reads that module state itself and calls the constructor
 * directly instead of a NetworkModule2 method; each get() returns a new client.
 */
package com.framework.core.di;

import com.framework.core.session.ConfigRepository;
import com.framework.core.logging.Logger;
import com.framework.core.soap.ServiceCaller;
import com.framework.core.serverapi.ServerApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RemoteRepoBuilderFactory implements Factory<ServerApiClient> {
    private final NetworkModule2 module;
    private final Provider<ServiceCaller> serviceCallerProvider;
    private final Provider<ConfigRepository> configProvider;
    private final Provider<Logger> loggerProvider;
    
    public RemoteRepoBuilderFactory(NetworkModule2 module, Provider<ServiceCaller> serviceCallerProvider, Provider<ConfigRepository> configProvider, Provider<Logger> loggerProvider) {
        this.module = module;
        this.serviceCallerProvider = serviceCallerProvider;
        this.configProvider = configProvider;
        this.loggerProvider = loggerProvider;
    }
    
    @Override
    public final ServerApiClient get() {
        // apiConfig is dereferenced on every get(), so a null ApiConfig in the module gives a
        // NullPointerException here, before the null check on the result runs.
        NetworkModule2 module = this.module;
        return Preconditions.checkNotNull(
                new ServerApiClient(
                        this.serviceCallerProvider.get(), 
                        module.apiConfig.endpoint, 
                        this.configProvider.get(), 
                        this.loggerProvider.get()), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
