/*
 * Assembles a ChatCallManager from providers for SIP messaging, response mapping, the SIP service,
 * call handling, telephony, network state, configuration and logging. Each get() queries its nine
 * providers in field order and constructs a new ChatCallManager. Most of these inputs are also
 * used by ManagerFactory, so the two managers share collaborators only when those providers return
 * shared instances.
 */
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

public final class SessionFactory implements dagger.internal.Factory<ChatCallManager> {
    private final NetworkModule3 module;
    private final javax.inject.Provider<Context> contextProvider;
    /**
     * The provider names don't match their types: configStoreProvider gives SipMessageController,
     * syncManagerProvider ResponseMapper, chatServiceProvider CallManager, storageManagerProvider
     * TelephonyController and connectionMonitorProvider NetworkStateManager.
     */
    private final javax.inject.Provider<SipMessageController> configStoreProvider;
    private final javax.inject.Provider<ResponseMapper> syncManagerProvider;
    private final javax.inject.Provider<SipService> sharedPrefsProvider;
    private final javax.inject.Provider<CallManager> chatServiceProvider;
    private final javax.inject.Provider<TelephonyController> storageManagerProvider;
    private final javax.inject.Provider<NetworkStateManager> connectionMonitorProvider;
    private final javax.inject.Provider<ConfigRepository> accountStoreProvider;
    private final javax.inject.Provider<Logger> clientProvider;

    public SessionFactory(NetworkModule3 module, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<SipMessageController> configStoreProvider, javax.inject.Provider<ResponseMapper> syncManagerProvider, javax.inject.Provider<SipService> sharedPrefsProvider, javax.inject.Provider<CallManager> chatServiceProvider, javax.inject.Provider<TelephonyController> storageManagerProvider, javax.inject.Provider<NetworkStateManager> connectionMonitorProvider, javax.inject.Provider<ConfigRepository> accountStoreProvider, javax.inject.Provider<Logger> clientProvider) {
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

    @Override
    public final ChatCallManager get() {
        Context context = contextProvider.get();
        SipMessageController sipMessageController = configStoreProvider.get();
        // A ResponseMapper can be produced by SyncFactory, which combines a JsonSerializer, a
        // JsonParser and a Logger. Through it, this manager can depend on the JSON factories too.
        ResponseMapper responseMapper = syncManagerProvider.get();
        SipService sipService = sharedPrefsProvider.get();
        // If this provider wraps ChatServiceFactory2, each call here creates a new CallManager
        // unless that provider is scoped.
        CallManager callManager = chatServiceProvider.get();
        TelephonyController telephony = storageManagerProvider.get();
        NetworkStateManager networkStateManager = connectionMonitorProvider.get();
        ConfigRepository configRepository = accountStoreProvider.get();
        Logger logger = clientProvider.get();
        // Arguments follow the ChatCallManager constructor order, starting with the SIP message
        // controller. All eight types differ, so a wrong order fails to compile.
        return dagger.internal.Preconditions.checkNotNull(new ChatCallManager(sipMessageController, responseMapper, sipService, callManager, telephony, networkStateManager, configRepository, logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
