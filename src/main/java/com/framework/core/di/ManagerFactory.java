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

/**
 * Builds a new VoiceCallManager per call from eleven providers. Each provider is called once, in
 * constructor order, before construction.
 */
public final class ManagerFactory implements a.a.c {
    private final NetworkModule3 module;
    private final javax.a.a_2<Context> contextProvider;
    /**
     * Field names do not match types: this gives SipService and configStoreProvider gives
     * SipMessageController. messageStoreProvider gives AlertManager, storageManagerProvider gives
     * TelephonyController, and connectionMonitorProvider gives NetworkStateManager.
     */
    private final javax.a.a_2<SipService> sharedPrefsProvider;
    private final javax.a.a_2<SipMessageController> configStoreProvider;
    private final javax.a.a_2<CallManager> chatServiceProvider;
    private final javax.a.a_2<AlertManager> messageStoreProvider;
    private final javax.a.a_2<TelephonyController> storageManagerProvider;
    private final javax.a.a_2<NetworkStateManager> connectionMonitorProvider;
    /**
     * This gives VoiceCallValidator and locationProvider gives GeoManager; the names describe
     * neither.
     */
    private final javax.a.a_2<VoiceCallValidator> loggerProvider;
    private final javax.a.a_2<GeoManager> locationProvider;
    private final javax.a.a_2<ConfigRepository> accountStoreProvider;
    private final javax.a.a_2<Logger> clientProvider;

    public ManagerFactory(NetworkModule3 module, javax.a.a_2<Context> contextProvider, javax.a.a_2<SipService> sharedPrefsProvider, javax.a.a_2<SipMessageController> configStoreProvider, javax.a.a_2<CallManager> chatServiceProvider, javax.a.a_2<AlertManager> messageStoreProvider, javax.a.a_2<TelephonyController> storageManagerProvider, javax.a.a_2<NetworkStateManager> connectionMonitorProvider, javax.a.a_2<VoiceCallValidator> loggerProvider, javax.a.a_2<GeoManager> locationProvider, javax.a.a_2<ConfigRepository> accountStoreProvider, javax.a.a_2<Logger> clientProvider) {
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
    public final Object a() {
        Context context = contextProvider.a();
        SipService sipService = sharedPrefsProvider.a();
        SipMessageController sipMessageController = configStoreProvider.a();
        CallManager callManager = chatServiceProvider.a();
        AlertManager alertManager = messageStoreProvider.a();
        TelephonyController telephony = storageManagerProvider.a();
        NetworkStateManager networkStateManager = connectionMonitorProvider.a();
        VoiceCallValidator voiceCallValidator = loggerProvider.a();
        GeoManager geoManager = locationProvider.a();
        ConfigRepository configRepository = accountStoreProvider.a();
        Logger logger = clientProvider.a();
        // Arguments follow the field order exactly. When adding a dependency, keep the field, the
        // constructor and this call in step with VoiceCallManager's constructor.
        return a.a.f.a(new VoiceCallManager(context, sipService, sipMessageController, callManager, alertManager, telephony, networkStateManager, voiceCallValidator, geoManager, configRepository, logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
