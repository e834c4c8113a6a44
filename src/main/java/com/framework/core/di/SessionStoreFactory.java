/*
 * Supplies a SipSessionManager built from a SipService, NetworkStateManager, ConfigRepository,
 * Logger and IdleModeMonitor read from their providers. The values pass through
 * NetworkModule2.provideSessionStore to the constructor in the same order, and the result is the
 * type RouterFactory takes for building a SessionManager.
 */
package com.framework.core.di;

import com.framework.core.session.ConfigRepository;
import com.framework.core.power.IdleModeMonitor;
import com.framework.core.logging.Logger;
import com.framework.core.sip.NetworkStateManager;
import com.framework.core.sip.SipSessionManager;
import com.framework.core.sip2.SipService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionStoreFactory implements Factory<SipSessionManager> {
    private final NetworkModule2 module;
    private final Provider<SipService> sipServiceProvider;
    private final Provider<NetworkStateManager> networkStateManagerProvider;
    private final Provider<ConfigRepository> configProvider;
    private final Provider<Logger> loggerProvider;
    /**
     * Declared last, matching its place at the end of provideSessionStore's parameter list, after
     * the Logger.
     */
    private final Provider<IdleModeMonitor> idleModeMonitorProvider;
    
    public SessionStoreFactory(NetworkModule2 module, Provider<SipService> sipServiceProvider, Provider<NetworkStateManager> networkStateManagerProvider, Provider<ConfigRepository> configProvider, Provider<Logger> loggerProvider, Provider<IdleModeMonitor> idleModeMonitorProvider) {
        this.module = module;
        this.sipServiceProvider = sipServiceProvider;
        this.networkStateManagerProvider = networkStateManagerProvider;
        this.configProvider = configProvider;
        this.loggerProvider = loggerProvider;
        this.idleModeMonitorProvider = idleModeMonitorProvider;
    }
    
    @Override
    public final SipSessionManager get() {
        // Each call reads all five providers and builds a new SipSessionManager; a null from the
        // module method raises NullPointerException with the message below.
        return Preconditions.checkNotNull(
                NetworkModule2.provideSessionStore(
                        this.sipServiceProvider.get(), 
                        this.networkStateManagerProvider.get(), 
                        this.configProvider.get(), 
                        this.loggerProvider.get(), 
                        this.idleModeMonitorProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
