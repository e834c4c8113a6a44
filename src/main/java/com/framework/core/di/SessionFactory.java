package com.framework.core.di;

import android.content.Context;

import com.framework.core.call.CallManager;
import com.framework.core.call.ChatCallManager;
import com.framework.core.call.TelephonyController;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.NetworkStateManager;
import com.framework.core.json.ResponseMapper;
import com.framework.core.logging.Logger;
import com.framework.core.sip2.SipMessageController;
import com.framework.core.sip2.SipService;

/**
 * Builds a new ChatCallManager on every call, drawing from nine providers.
 */
public final class SessionFactory implements a.a.c {
    private final NetworkModule3 module;
    private final javax.a.a_2<Context> contextProvider;
    /**
     * Field names do not match types: this gives SipMessageController, syncManagerProvider gives
     * ResponseMapper, and sharedPrefsProvider gives SipService. chatServiceProvider gives
     * CallManager, storageManagerProvider gives TelephonyController, and connectionMonitorProvider
     * gives NetworkStateManager.
     */
    private final javax.a.a_2<SipMessageController> configStoreProvider;
    private final javax.a.a_2<ResponseMapper> syncManagerProvider;
    private final javax.a.a_2<SipService> sharedPrefsProvider;
    private final javax.a.a_2<CallManager> chatServiceProvider;
    private final javax.a.a_2<TelephonyController> storageManagerProvider;
    private final javax.a.a_2<NetworkStateManager> connectionMonitorProvider;
    private final javax.a.a_2<ConfigRepository> accountStoreProvider;
    private final javax.a.a_2<Logger> clientProvider;

    public SessionFactory(NetworkModule3 module, javax.a.a_2<Context> contextProvider, javax.a.a_2<SipMessageController> configStoreProvider, javax.a.a_2<ResponseMapper> syncManagerProvider, javax.a.a_2<SipService> sharedPrefsProvider, javax.a.a_2<CallManager> chatServiceProvider, javax.a.a_2<TelephonyController> storageManagerProvider, javax.a.a_2<NetworkStateManager> connectionMonitorProvider, javax.a.a_2<ConfigRepository> accountStoreProvider, javax.a.a_2<Logger> clientProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.configStoreProvider = configStoreProvider;
        this.syncManagerProvider = syncManagerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.chatServiceProvider = chatServiceProvider;
        this.storageManagerProvider = storageManagerProvider;
        this.connectionMonitorProvider = connectionMonitorProvider;
        this.accountStoreProvider = accountStoreProvider;
        this.clientProvider = clientProvider;
    }

    /**
     * Every provider is called exactly once per invocation, in field order, before construction
     * begins.
     */
    @Override
    public final Object a() {
        Context context = contextProvider.a();
        SipMessageController sipMessageController = configStoreProvider.a();
        ResponseMapper responseMapper = syncManagerProvider.a();
        SipService sipService = sharedPrefsProvider.a();
        CallManager callManager = chatServiceProvider.a();
        TelephonyController telephony = storageManagerProvider.a();
        NetworkStateManager networkStateManager = connectionMonitorProvider.a();
        ConfigRepository configRepository = accountStoreProvider.a();
        Logger logger = clientProvider.a();
        return a.a.f.a(new ChatCallManager(sipMessageController, responseMapper, sipService, callManager, telephony, networkStateManager, configRepository, logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
