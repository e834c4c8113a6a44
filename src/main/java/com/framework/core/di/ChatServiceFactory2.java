/*
 * Builds a CallManager from a Context, the SIP service, a SIP session manager, a config repository
 * and a logger, each drawn from a provider set at construction. Each get() asks all five providers
 * once and passes their results to a new CallManager. That makes every call a fresh manager, while
 * whether the collaborators are shared is up to their providers.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.call.CallManager;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.SipSessionManager;
import com.framework.core.logging.Logger;
import com.framework.core.sip2.SipService;

public final class ChatServiceFactory2 implements dagger.internal.Factory<CallManager> {
    private final NetworkModule3 module;
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<SipService> sharedPrefsProvider;
    private final javax.inject.Provider<SipSessionManager> networkMonitorProvider;
    private final javax.inject.Provider<ConfigRepository> accountStoreProvider;
    private final javax.inject.Provider<Logger> clientProvider;

    public ChatServiceFactory2(NetworkModule3 module, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<SipService> sharedPrefsProvider, javax.inject.Provider<SipSessionManager> networkMonitorProvider, javax.inject.Provider<ConfigRepository> accountStoreProvider, javax.inject.Provider<Logger> clientProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.networkMonitorProvider = networkMonitorProvider;
        this.accountStoreProvider = accountStoreProvider;
        this.clientProvider = clientProvider;
    }

    /**
     * The provider names don't match their types: sharedPrefsProvider gives SipService,
     * networkMonitorProvider SipSessionManager, accountStoreProvider ConfigRepository and
     * clientProvider Logger. Every provider is queried before construction, so an exception from
     * any of them means no CallManager is created.
     */
    @Override
    public final CallManager get() {
        Context context = contextProvider.get();
        SipService sipService = sharedPrefsProvider.get();
        SipSessionManager sipSessionManager = networkMonitorProvider.get();
        ConfigRepository configRepository = accountStoreProvider.get();
        Logger logger = clientProvider.get();
        // A constructor result is never null, so this check always passes and only keeps the same
        // form as the other factories.
        return dagger.internal.Preconditions.checkNotNull(new CallManager(context, sipService, sipSessionManager, configRepository, logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
