/*
 * Produces a HeartbeatSource by fetching a ServerApiClient, a ConfigRepository and a CallUtils
 * from their providers and handing them to NetworkModule2.provideCallFactory, which constructs a
 * HeartbeatSourceImpl.
 */
package com.framework.core.di;

import com.framework.core.session.ConfigRepository;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.sip.heartbeat.HeartbeatSource;
import com.framework.ui.call.CallUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CallFactoryFactory implements Factory<HeartbeatSource> {
    private final NetworkModule2 module;
    private final Provider<ServerApiClient> serverApiClientProvider;
    private final Provider<ConfigRepository> configProvider;
    private final Provider<CallUtils> callUtilsProvider;
    
    public CallFactoryFactory(NetworkModule2 module, Provider<ServerApiClient> serverApiClientProvider, Provider<ConfigRepository> configProvider, Provider<CallUtils> callUtilsProvider) {
        this.module = module;
        this.serverApiClientProvider = serverApiClientProvider;
        this.configProvider = configProvider;
        this.callUtilsProvider = callUtilsProvider;
    }
    
    @Override
    public final HeartbeatSource get() {
        // Each get() builds a new HeartbeatSourceImpl; the null check turns a null result into a
        // NullPointerException carrying the @Provides message instead of returning null to the
        // caller.
        return Preconditions.checkNotNull(
                NetworkModule2.provideCallFactory(
                        this.serverApiClientProvider.get(), 
                        this.configProvider.get(), 
                        this.callUtilsProvider.get()), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
