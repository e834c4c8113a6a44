/*
 * Holds the network-side configuration and the static builder methods that the factories in this
 * package call. Two values are given at construction: a GeoConfigHolder that
 * LocalDataSourceFactory wraps in ProviderImpl, and an ApiConfig that ApiConfigFactory returns and
 * whose endpoint RemoteRepoBuilderFactory reads. Each static method takes its dependencies as
 * arguments, calls one constructor and returns the new object, so how long instances live is left
 * to whoever calls the factories. Some methods add values of their own, such as fresh filters, the
 * io or main-thread scheduler, or a new single-thread executor.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.ApiConfig;
import com.framework.core.GeoConfigHolder;
import com.framework.core.UserCredentials;
import com.framework.core.common.filestorage.FileStorageManager;
import com.framework.core.session.ConfigRepository;
import com.framework.core.db.room.chat.TableClearer;
import com.framework.core.geo.GeoManager;
import com.framework.core.power.IdleModeMonitor;
import com.framework.core.logging.Logger;
import com.framework.core.managedconfig.ManagedConfigController;
import com.framework.core.model.AddressFormatter;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.model.filter.SessionTypeFilter;
import com.framework.core.model.filter.ValidityFilter;
import com.framework.core.model.provider.Provider;
import com.framework.core.push_message.PushMessageSource;
import com.framework.core.push_message.PushTokenSource;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.sip.NetworkStateManager;
import com.framework.core.sip.SessionManager;
import com.framework.core.sip.SipSessionManager;
import com.framework.core.sip.heartbeat.HeartbeatService;
import com.framework.core.sip.heartbeat.HeartbeatSource;
import com.framework.core.sip.heartbeat.impl.HeartbeatSourceImpl;
import com.framework.core.sip2.SipMessageController;
import com.framework.core.sip2.SipService;
import com.framework.core.sip2.SipServiceWrapper;
import com.framework.core.sip.parser.ParserFactory;
import com.framework.core.voip.pjsip.PjsipSipService;
import com.framework.core.status.StatusReportManager;
import com.framework.core.status.StatusReportRepo;
import com.framework.core.status.StatusReportSender;
import com.framework.ui.call.CallUtils;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

public class NetworkModule2 {

    /**
     * Package-private so LocalDataSourceFactory can read it directly; it is passed unchanged into
     * each ProviderImpl.
     */
    final GeoConfigHolder serviceConfig;
    /**
     * Read directly by ApiConfigFactory, which returns it as is, and by RemoteRepoBuilderFactory,
     * which takes its endpoint.
     */
    final ApiConfig apiConfig;

    public NetworkModule2(GeoConfigHolder serviceConfig, ApiConfig apiConfig) {
        this.serviceConfig = serviceConfig;
        this.apiConfig = apiConfig;
    }

    /**
     * Each call creates its own AddressFormatter and filters, so none are shared between
     * repositories, and passes the scheduler from Schedulers.io().
     */
    static ProvisioningRepository provideMessageLoader(Context context, ServerApiClient serverApiClient, ConfigRepository configRepository, Provider geoConfigSource, CallUtils callUtils) {
        return new ProvisioningRepository(context, serverApiClient, configRepository, geoConfigSource, new AddressFormatter(), new SessionTypeFilter(), new ValidityFilter(), callUtils, Schedulers.io());
    }

    static SipSessionManager provideSessionStore(SipService sipService, NetworkStateManager networkStateManager, ConfigRepository configRepository, Logger user, IdleModeMonitor idleModeMonitor) {
        return new SipSessionManager(sipService, networkStateManager, configRepository, user, idleModeMonitor);
    }

    /**
     * Takes ConfigRepository before HeartbeatService but hands them to the SessionManager
     * constructor in the reverse order, so a change to either signature must keep that mapping.
     */
    static SessionManager provideRouter(Context context, ServerApiClient serverApiClient, ProvisioningRepository provisioningRepository, SipSessionManager sipSessionManager, NetworkStateManager networkStateManager, ConfigRepository configRepository, HeartbeatService heartbeatService, FileStorageManager fileStorageManager, TableClearer tableClearer, UserCredentials userCredentials, PushTokenSource pushTokenSource, PushMessageSource pushMessageSource, Logger user) {
        // The Android main-thread scheduler is added here rather than taken as an argument.
        return new SessionManager(context, serverApiClient, provisioningRepository, sipSessionManager, networkStateManager, heartbeatService, configRepository, fileStorageManager, tableClearer, userCredentials, pushTokenSource, pushMessageSource, AndroidSchedulers.mainThread(), user);
    }

    /**
     * Every call creates a new single-thread executor and wraps it as a Scheduler, so two calls
     * give two independent threads, while tasks sent to one Scheduler run one after another.
     */
    static Scheduler provideExecutor() {
        return Schedulers.from(Executors.newSingleThreadExecutor());
    }

    /**
     * PjsipSipService is chosen as the SipService implementation at this one place.
     */
    static SipService provideLocationSource(Logger user) {
        return new PjsipSipService(user);
    }

    static SipMessageController provideSipMessageController(SipService sipService, GeoManager geoManager, SipServiceWrapper sipServiceWrapper, ParserFactory parserFactory, Logger user) {
        return new SipMessageController(sipService, geoManager, sipServiceWrapper, parserFactory, user);
    }

    static SipServiceWrapper provideRemoteRepo(Logger user) {
        return new SipServiceWrapper(user);
    }

    static ParserFactory provideLocalRepo(Logger user) {
        return new ParserFactory(user);
    }

    static NetworkStateManager provideStorage(Context context, Logger user) {
        return new NetworkStateManager(context, user);
    }

    /**
     * StatusReportRepo is built alone here and is an input to both provideSubscription and
     * provideStateMachine; whether both get the same repository depends on how its provider is
     * scoped.
     */
    static StatusReportRepo provideSubscriptionHub(Logger user) {
        return new StatusReportRepo(user);
    }

    static StatusReportManager provideSubscription(StatusReportRepo statusReportRepo, Logger user) {
        return new StatusReportManager(statusReportRepo, user);
    }

    /**
     * Needs a SessionManager, so a sender can only be built once a SessionManager from
     * provideRouter is available.
     */
    static StatusReportSender provideStateMachine(StatusReportRepo statusReportRepo, ServerApiClient serverApiClient, SessionManager sessionManager, ConfigRepository configRepository, Logger user) {
        return new StatusReportSender(statusReportRepo, serverApiClient, sessionManager, configRepository, user);
    }

    static ManagedConfigController provideNotifier(Context context, ConfigRepository configRepository, Logger user) {
        return new ManagedConfigController(context, configRepository, user);
    }

    /**
     * The Scheduler parameter named executor goes to HeartbeatService unchanged.
     */
    static HeartbeatService provideCallAdapter(HeartbeatSource heartbeatSource, CallUtils callUtils, Scheduler executor, Logger user) {
        return new HeartbeatService(heartbeatSource, callUtils, executor, user);
    }

    /**
     * Returns a HeartbeatSourceImpl behind the HeartbeatSource type, the same type that
     * provideCallAdapter takes as input.
     */
    static HeartbeatSource provideCallFactory(ServerApiClient serverApiClient, ConfigRepository configRepository, CallUtils callUtils) {
        return new HeartbeatSourceImpl(serverApiClient, configRepository, callUtils);
    }
}
