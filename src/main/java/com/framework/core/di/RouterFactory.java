/*
 * Assembles the SessionManager, the object with the most inputs in this package, from thirteen
 * provided dependencies: Context, ServerApiClient, ProvisioningRepository, SipSessionManager,
 * NetworkStateManager, ConfigRepository, HeartbeatService, FileStorageManager, TableClearer,
 * UserCredentials, the push token and push message sources, and Logger. get() reads every provider
 * once and passes the values to NetworkModule2.provideRouter, which adds the Android main-thread
 * scheduler and calls the SessionManager constructor. Several of these types have their own
 * factories in this package, so a get() that reaches them through unscoped providers builds fresh
 * instances of each of them too.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.UserCredentials;
import com.framework.core.common.filestorage.FileStorageManager;
import com.framework.core.session.ConfigRepository;
import com.framework.core.db.room.chat.TableClearer;
import com.framework.core.logging.Logger;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.push_message.PushMessageSource;
import com.framework.core.push_message.PushTokenSource;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.sip.NetworkStateManager;
import com.framework.core.sip.SessionManager;
import com.framework.core.sip.SipSessionManager;
import com.framework.core.sip.heartbeat.HeartbeatService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RouterFactory implements Factory<SessionManager> {
    private final NetworkModule2 module;
    private final Provider<Context> contextProvider;
    private final Provider<ServerApiClient> serverApiClientProvider;
    private final Provider<ProvisioningRepository> provisioningRepositoryProvider;
    /**
     * When supplied through SessionStoreFactory, this SipSessionManager is itself built from a
     * NetworkStateManager and ConfigRepository, so those two types reach the SessionManager twice,
     * directly and inside it.
     */
    private final Provider<SipSessionManager> sipSessionManagerProvider;
    private final Provider<NetworkStateManager> networkStateManagerProvider;
    private final Provider<ConfigRepository> configProvider;
    private final Provider<HeartbeatService> heartbeatServiceProvider;
    private final Provider<FileStorageManager> fileStorageManagerProvider;
    private final Provider<TableClearer> tableClearerProvider;
    private final Provider<UserCredentials> userCredentialsProvider;
    private final Provider<PushTokenSource> pushTokenSourceProvider;
    private final Provider<PushMessageSource> pushMessageSourceProvider;
    private final Provider<Logger> loggerProvider;
    
    /**
     * Constructor and provideRouter share the same parameter order, which keeps the positional
     * calls in get() aligned.
     */
    public RouterFactory(NetworkModule2 module, Provider<Context> contextProvider, Provider<ServerApiClient> serverApiClientProvider, Provider<ProvisioningRepository> provisioningRepositoryProvider, Provider<SipSessionManager> sipSessionManagerProvider, Provider<NetworkStateManager> networkStateManagerProvider, Provider<ConfigRepository> configProvider, Provider<HeartbeatService> heartbeatServiceProvider, Provider<FileStorageManager> fileStorageManagerProvider, Provider<TableClearer> tableClearerProvider, Provider<UserCredentials> userCredentialsProvider, Provider<PushTokenSource> pushTokenSourceProvider, Provider<PushMessageSource> pushMessageSourceProvider, Provider<Logger> loggerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.serverApiClientProvider = serverApiClientProvider;
        this.provisioningRepositoryProvider = provisioningRepositoryProvider;
        this.sipSessionManagerProvider = sipSessionManagerProvider;
        this.networkStateManagerProvider = networkStateManagerProvider;
        this.configProvider = configProvider;
        this.heartbeatServiceProvider = heartbeatServiceProvider;
        this.fileStorageManagerProvider = fileStorageManagerProvider;
        this.tableClearerProvider = tableClearerProvider;
        this.userCredentialsProvider = userCredentialsProvider;
        this.pushTokenSourceProvider = pushTokenSourceProvider;
        this.pushMessageSourceProvider = pushMessageSourceProvider;
        this.loggerProvider = loggerProvider;
    }
    
    @Override
    public final SessionManager get() {
        // Arguments are positional: config comes before the heartbeat service here and in
        // provideRouter, which then reverses those two for the SessionManager constructor. Adding
        // a dependency means updating the field, the constructor, this call and provideRouter
        // together.
        return Preconditions.checkNotNull(
                NetworkModule2.provideRouter(
                        this.contextProvider.get(), 
                        this.serverApiClientProvider.get(), 
                        this.provisioningRepositoryProvider.get(), 
                        this.sipSessionManagerProvider.get(), 
                        this.networkStateManagerProvider.get(), 
                        this.configProvider.get(), 
                        this.heartbeatServiceProvider.get(), 
                        this.fileStorageManagerProvider.get(), 
                        this.tableClearerProvider.get(), 
                        this.userCredentialsProvider.get(), 
                        this.pushTokenSourceProvider.get(), 
                        this.pushMessageSourceProvider.get(), 
                        this.loggerProvider.get()), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
