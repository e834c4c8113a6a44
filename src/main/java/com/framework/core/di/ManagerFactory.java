/*
 * Assembles a VoiceCallManager from eleven collaborators, each obtained from a provider given at
 * construction. get() pulls all eleven providers in the constructor's argument order and passes
 * the results straight to a new VoiceCallManager. Each call therefore creates a new manager, while
 * reuse of the collaborators is decided by their providers. The inputs cover SIP messaging, call
 * handling, alerts, telephony, network state, location, configuration and logging, so this factory
 * joins the call-related parts of the graph.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.alert2.AlertManager;
import com.framework.core.call.CallManager;
import com.framework.core.call.TelephonyController;
import com.framework.core.call.VoiceCallManager;
import com.framework.core.call.VoiceCallValidator;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.NetworkStateManager;
import com.framework.core.geo.GeoManager;
import com.framework.core.logging.Logger;
import com.framework.core.sip2.SipMessageController;
import com.framework.core.sip2.SipService;

public final class ManagerFactory implements dagger.internal.Factory<VoiceCallManager> {
    private final NetworkModule3 module;
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<SipService> sharedPrefsProvider;
    private final javax.inject.Provider<SipMessageController> configStoreProvider;
    private final javax.inject.Provider<CallManager> chatServiceProvider;
    private final javax.inject.Provider<AlertManager> messageStoreProvider;
    private final javax.inject.Provider<TelephonyController> storageManagerProvider;
    private final javax.inject.Provider<NetworkStateManager> connectionMonitorProvider;
    /**
     * Supplies VoiceCallValidator, not a Logger; the Logger comes from clientProvider.
     */
    private final javax.inject.Provider<VoiceCallValidator> loggerProvider;
    private final javax.inject.Provider<GeoManager> locationProvider;
    private final javax.inject.Provider<ConfigRepository> accountStoreProvider;
    private final javax.inject.Provider<Logger> clientProvider;

    /**
     * Providers are only stored here, not called, so building the factory creates no
     * collaborators. A failure in any provider shows up first at get().
     */
    public ManagerFactory(NetworkModule3 module, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<SipService> sharedPrefsProvider, javax.inject.Provider<SipMessageController> configStoreProvider, javax.inject.Provider<CallManager> chatServiceProvider, javax.inject.Provider<AlertManager> messageStoreProvider, javax.inject.Provider<TelephonyController> storageManagerProvider, javax.inject.Provider<NetworkStateManager> connectionMonitorProvider, javax.inject.Provider<VoiceCallValidator> loggerProvider, javax.inject.Provider<GeoManager> locationProvider, javax.inject.Provider<ConfigRepository> accountStoreProvider, javax.inject.Provider<Logger> clientProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.configStoreProvider = configStoreProvider;
        this.chatServiceProvider = chatServiceProvider;
        this.messageStoreProvider = messageStoreProvider;
        this.storageManagerProvider = storageManagerProvider;
        this.connectionMonitorProvider = connectionMonitorProvider;
        this.loggerProvider = loggerProvider;
        this.locationProvider = locationProvider;
        this.accountStoreProvider = accountStoreProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public final VoiceCallManager get() {
        Context context = contextProvider.get();
        SipService sipService = sharedPrefsProvider.get();
        SipMessageController sipMessageController = configStoreProvider.get();
        // The CallManager comes from its own provider, such as one wrapping ChatServiceFactory2,
        // which also pulls SipService and ConfigRepository. Whether those are the same instances
        // passed here depends on how those providers are scoped.
        CallManager callManager = chatServiceProvider.get();
        AlertManager alertManager = messageStoreProvider.get();
        TelephonyController telephony = storageManagerProvider.get();
        NetworkStateManager networkStateManager = connectionMonitorProvider.get();
        VoiceCallValidator voiceCallValidator = loggerProvider.get();
        GeoManager geoManager = locationProvider.get();
        ConfigRepository configRepository = accountStoreProvider.get();
        Logger logger = clientProvider.get();
        // All eleven arguments have distinct types, so putting them in the wrong order fails to
        // compile instead of silently swapping values.
        return dagger.internal.Preconditions.checkNotNull(new VoiceCallManager(context, sipService, sipMessageController, callManager, alertManager, telephony, networkStateManager, voiceCallValidator, geoManager, configRepository, logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
