package com.framework.core.di;

import android.content.Context;

import com.framework.core.call.CallManager;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.SipSessionManager;
import com.framework.core.logging.Logger;
import com.framework.core.sip2.SipService;

/**
 * Yields a new CallManager on each call, whatever the class name suggests.
 */
public final class ChatServiceFactory2 implements a.a.c {
    private final NetworkModule3 module;
    private final javax.a.a_2<Context> contextProvider;
    /**
     * Field names do not match types: this gives SipService, networkMonitorProvider gives
     * SipSessionManager, and accountStoreProvider gives ConfigRepository.
     */
    private final javax.a.a_2<SipService> sharedPrefsProvider;
    private final javax.a.a_2<SipSessionManager> networkMonitorProvider;
    private final javax.a.a_2<ConfigRepository> accountStoreProvider;
    private final javax.a.a_2<Logger> clientProvider;

    public ChatServiceFactory2(NetworkModule3 module, javax.a.a_2<Context> contextProvider, javax.a.a_2<SipService> sharedPrefsProvider, javax.a.a_2<SipSessionManager> networkMonitorProvider, javax.a.a_2<ConfigRepository> accountStoreProvider, javax.a.a_2<Logger> clientProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.networkMonitorProvider = networkMonitorProvider;
        this.accountStoreProvider = accountStoreProvider;
        this.clientProvider = clientProvider;
    }

    /**
     * Providers are called once each, in constructor order, before CallManager is built. A
     * throwing provider therefore leaves no half-built instance.
     */
    @Override
    public final Object a() {
        Context context = contextProvider.a();
        SipService sipService = sharedPrefsProvider.a();
        SipSessionManager sipSessionManager = networkMonitorProvider.a();
        ConfigRepository configRepository = accountStoreProvider.a();
        Logger logger = clientProvider.a();
        return a.a.f.a(new CallManager(context, sipService, sipSessionManager, configRepository, logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
