/*
 * Builds the app's object graph by wiring Providers. The constructor only creates factory objects,
 * each handed the providers it depends on; nothing is constructed until a get() call. The four
 * initialize methods share state through the provider fields and must run in the constructor's
 * order, because each reads fields an earlier one assigned; a factory made before its dependency
 * field is set would be handed null. inject and the AppComponent getters are the only way out. For
 * DoubleCheck bindings they return the same instance however often, and by whichever route, it is
 * asked for.
 */
package com.framework.core.di;

import android.app.Application;
import android.content.Context;

import com.framework.core.ApiConfig;
import com.framework.core.SwnDirect;
import com.framework.core.UserCredentials;
import com.framework.core.alert2.AlertManager;
import com.framework.core.alert2.AlertMapper;
import com.framework.core.alert2.AlertRepository;
import com.framework.core.alert2.AlertTypeMapper;
import com.framework.core.alert2.AlertValidator;
import com.framework.core.call.CallManager;
import com.framework.core.call.ChatCallManager;
import com.framework.core.call.TelephonyController;
import com.framework.core.call.VoiceCallManager;
import com.framework.core.call.VoiceCallValidator;
import com.framework.core.common.TimeParser;
import com.framework.core.common.config.CommonDependencies;
import com.framework.core.common.filestorage.AppStorage;
import com.framework.core.common.filestorage.FileStorageManager;
import com.framework.core.common.filestorage.read.FileStorage;
import com.framework.core.common.filestorage.write.FileStorageCache;
import com.framework.core.db.room.AppDb;
import com.framework.core.db.room.chat.AbstractQueryDao;
import com.framework.core.db.room.chat.AlertDao;
import com.framework.core.db.room.chat.GeoDao;
import com.framework.core.db.room.chat.LockboxDao;
import com.framework.core.db.room.chat.TableClearer;
import com.framework.core.directassets.DirectAssetsLoader;
import com.framework.core.directassets.DirectAssetsSource;
import com.framework.core.geo.GeoManager;
import com.framework.core.geo.GeoPermissions;
import com.framework.core.geo.geo_communicator.GeoCommunicator;
import com.framework.core.geo.receiver.GeoCallReceiver;
import com.framework.core.geo.receiver.GeoMessageReceiver;
import com.framework.core.geo.receiver.parser.GeoCallInfoParser;
import com.framework.core.geo.receiver.parser.GeoMessageXmlParser;
import com.framework.core.geo.remote.GeoOptInRemote;
import com.framework.core.geo.repo.GeoActionMapper;
import com.framework.core.geo.repo.GeoLocalStore;
import com.framework.core.geo.repo.GeoOptInMapper;
import com.framework.core.geo.repo.GeoRepo;
import com.framework.core.geo.repo.GeoStateMapper;
import com.framework.core.geo.repo.GeoUserStateMapper;
import com.framework.core.geo.report.GeoReportSender;
import com.framework.core.geo.validation.GeofenceValidator;
import com.framework.core.json.JsonParser;
import com.framework.core.json.JsonSerializer;
import com.framework.core.json.ResponseMapper;
import com.framework.core.lockbox.LockboxManager;
import com.framework.core.lockbox.LockboxValidator;
import com.framework.core.lockbox.eventlogger.EventNotifier;
import com.framework.core.lockbox.filter.LockboxFileFilter;
import com.framework.core.lockbox.repository.FileSystemLockboxRepository;
import com.framework.core.lockbox.repository.LockboxFileDownloader;
import com.framework.core.lockbox.repository.LockboxFileRepository;
import com.framework.core.lockbox.repository.LockboxRepository;
import com.framework.core.logging.Logger;
import com.framework.core.managedconfig.ManagedConfigController;
import com.framework.core.messageboards.MessageBoardMapper;
import com.framework.core.messageboards.MessageBoardProvider;
import com.framework.core.messageboards.MessageBoardRepository;
import com.framework.core.messageboards.MessageBoardSettings;
import com.framework.core.migration.Migration;
import com.framework.core.migration.MigrationRunner;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.power.IdleModeMonitor;
import com.framework.core.push_message.PushMessageSource;
import com.framework.core.push_message.PushTokenSource;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.NetworkStateManager;
import com.framework.core.sip.SessionManager;
import com.framework.core.sip.SipSessionManager;
import com.framework.core.sip.heartbeat.HeartbeatService;
import com.framework.core.sip.heartbeat.HeartbeatSource;
import com.framework.core.sip2.SipMessageController;
import com.framework.core.sip2.SipService;
import com.framework.core.sip2.SipServiceWrapper;
import com.framework.core.soap.ServiceCaller;
import com.framework.core.status.StatusReportManager;
import com.framework.core.status.StatusReportRepo;
import com.framework.core.status.StatusReportSender;
import com.framework.core.tls.http.HttpCommunicator;
import com.framework.ui.call.CallUtils;

import dagger.internal.DoubleCheck;
import dagger.internal.SetFactory;

import io.reactivex.Scheduler;

import java.util.Set;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

/**
 * The core graph, written in the form Dagger generates and SwnDirect calls: the Builder's public
 * module fields, and a constructor taking the eighteen modules in the Builder's order. Each binding
 * is one of the modules' factories; a binding that holds state (a store, a receiver, a thread, a
 * connection) is one instance for the component (DoubleCheck).
 * <p>
 * Where one type has several factories they are paired here: the directory name (ProcessNameFactory)
 * names the FileStorageManager and the decoded key (ConfigStringFactory) is the files' crypto key;
 * the plain file storage (LocalFileStorageFactory, RemoteFileStorageFactory) is the inner one of the
 * encrypting one (FileStorageFactory, FileStorageCacheFactory); each module's Scheduler goes to that
 * module's users. The plain OkHttpClientFactory serves both HttpCommunicators: the pinned keystore
 * raw/direct_crt that TrustManagerFactory2 loads is not shipped, so the factories that need its trust
 * manager (TrustManagerFactory2, SslSocketFactoryProvider, SslOkHttpFactory, CertificateFactory) are
 * not wired, SwnDirect.sslCertificateCache stays null and sslSocketFactory() throws.
 */
public final class DaggerAppComponent implements AppComponent {
    /**
     * Kept because inject calls CommunicatorServiceFactory.provideService with it directly, on
     * every call, instead of going through a provider.
     */
    private final GeoModule geoModule;

    /**
     * Only providers that inject, a getter or a later initialize method reads are fields; bindings
     * used inside one method stay local. The provider's type, not its factory's name, tells what
     * it yields: ChatDaoFactory yields the TableClearer and LocationSourceFactory the SipService.
     */
    private Provider<Application> applicationProvider;
    private Provider<Context> contextProvider;
    private Provider<FileStorageManager> fileStorageManagerProvider;
    private Provider<Logger> loggerProvider;
    private Provider<ConfigRepository> configRepositoryProvider;
    private Provider<Scheduler> mainSchedulerProvider;
    private Provider<Scheduler> ioSchedulerProvider;
    private Provider<com.framework.core.security.RootDetector> rootDetectorProvider;
    private Provider<CallUtils> callUtilsProvider;
    private Provider<MigrationRunner> migrationRunnerProvider;
    private Provider<AppDb> appDbProvider;
    private Provider<TableClearer> tableClearerProvider;
    private Provider<AbstractQueryDao> abstractQueryDaoProvider;
    private Provider<HttpCommunicator> httpClientProvider;
    private Provider<HttpCommunicator> okHttpClientProvider;
    private Provider<ServerApiClient> serverApiClientProvider;
    private Provider<ApiConfig> apiConfigProvider;
    private Provider<com.framework.core.model.provider.Provider> provisioningTypeProvider;
    private Provider<ProvisioningRepository> provisioningRepositoryProvider;
    private Provider<NetworkStateManager> networkStateManagerProvider;
    private Provider<SipService> sipServiceProvider;
    private Provider<SipSessionManager> sipSessionManagerProvider;
    private Provider<UserCredentials> userCredentialsProvider;
    private Provider<PushMessageSource> pushMessageSourceProvider;
    private Provider<SessionManager> sessionManagerProvider;
    private Provider<StatusReportManager> statusReportManagerProvider;
    private Provider<StatusReportSender> statusReportSenderProvider;
    private Provider<ManagedConfigController> managedConfigControllerProvider;
    private Provider<GeoPermissions> geoPermissionsProvider;
    private Provider<GeoCommunicator> geoCommunicatorProvider;
    private Provider<GeoManager> geoManagerProvider;
    private Provider<SipMessageController> sipMessageControllerProvider;
    private Provider<GeoMessageReceiver> geoMessageReceiverProvider;
    private Provider<TelephonyController> telephonyControllerProvider;
    private Provider<CallManager> callManagerProvider;
    private Provider<GeoCallReceiver> geoCallReceiverProvider;
    private Provider<AlertManager> alertManagerProvider;
    private Provider<VoiceCallManager> voiceCallManagerProvider;
    private Provider<ResponseMapper> responseMapperProvider;
    private Provider<ChatCallManager> chatCallManagerProvider;
    private Provider<FileStorage> plainFileStorageProvider;
    private Provider<FileStorageCache> plainFileStorageCacheProvider;
    private Provider<FileStorage> fileStorageProvider;
    private Provider<FileStorageCache> fileStorageCacheProvider;
    private Provider<DirectAssetsLoader> directAssetsLoaderProvider;
    private Provider<LockboxManager> lockboxManagerProvider;
    private Provider<MessageBoardMapper> messageBoardMapperProvider;

    public DaggerAppComponent(AppModule appModule, NetworkModule networkModule, NetworkModule2 networkModule2,
                              ProfileModule profileModule, LogFileUtil logFileUtil,
                              FileStorageModule fileStorageModule, CallModule callModule,
                              DatabaseModule databaseModule, PushModule pushModule, NetworkModule3 networkModule3,
                              GeoModule geoModule, CommonModule commonModule, ClientModule clientModule,
                              ServiceModule serviceModule, LockboxModule lockboxModule, ChatModule chatModule,
                              MigrationModule migrationModule, LockboxModule2 lockboxModule2, byte marker) {
        this.geoModule = geoModule;
        // initializeCore comes first because every later method takes loggerProvider,
        // contextProvider or configRepositoryProvider from it. initializeNetwork must precede
        // initializeGeoAndCalls, which reads sipServiceProvider, serverApiClientProvider and
        // statusReportManagerProvider. Both must precede initializeStorage, which reads
        // sessionManagerProvider, httpClientProvider, sipMessageControllerProvider and
        // geoManagerProvider.
        initializeCore(appModule, profileModule, logFileUtil, fileStorageModule, databaseModule, migrationModule);
        initializeNetwork(networkModule, networkModule2, callModule, pushModule);
        initializeGeoAndCalls(networkModule2, networkModule3, geoModule, commonModule, clientModule, databaseModule);
        initializeStorage(fileStorageModule, serviceModule, chatModule, lockboxModule, lockboxModule2);
    }

    /**
     * Application, settings, logging, files, migrations and the database.
     */
    private void initializeCore(AppModule appModule, ProfileModule profileModule, LogFileUtil logFileUtil,
                                FileStorageModule fileStorageModule, DatabaseModule databaseModule,
                                MigrationModule migrationModule) {
        // Neither is wrapped in DoubleCheck, so each get() asks AppModule again; whether that
        // yields the same object is up to the module.
        applicationProvider = new ApplicationFactory(appModule);
        contextProvider = new ContextFactory(appModule);
        // One AppStorage for the component, shared by the FileStorageManager and both migration
        // factories below, so migrations and later file access work on the same storage object.
        final Provider<AppStorage> appStorageProvider =
                DoubleCheck.provider(new FileStorageInstanceFactory(fileStorageModule, contextProvider));
        fileStorageManagerProvider = DoubleCheck.provider(new FileStorageManagerFactory(fileStorageModule,
                new ProcessNameFactory(appModule), appStorageProvider));
        // The logger depends on file storage, so the first loggerProvider.get() also builds the
        // AppStorage and FileStorageManager; almost every binding after this takes loggerProvider.
        loggerProvider = DoubleCheck.provider(new JobLogFactory(logFileUtil, fileStorageManagerProvider));
        configRepositoryProvider =
                DoubleCheck.provider(new ProfileFactory(profileModule, contextProvider, loggerProvider));
        // Unwrapped: each get() asks AppModule for a scheduler. Only inject reads these two; other
        // modules supply their own schedulers to their bindings.
        mainSchedulerProvider = new MainSchedulerFactory(appModule);
        ioSchedulerProvider = new IoSchedulerFactory(appModule);
        // ExecutorFactory2 yields the RootDetector and CallControllerFactory the CallUtils, each a
        // single instance. callUtilsProvider goes on to provisioning, heartbeat, geo, alert and
        // direct-asset bindings.
        rootDetectorProvider = DoubleCheck.provider(new ExecutorFactory2(appModule));
        callUtilsProvider = DoubleCheck.provider(new CallControllerFactory(appModule));

        // builder(2, 0) sizes the set for two individual providers and no collection providers.
        // The set itself is not kept: each get() makes a new set and asks both migration factories
        // again.
        final Provider<Set<Migration>> migrationsProvider = SetFactory.<Migration>builder(2, 0)
                .addProvider(new MigrationAFactory(migrationModule, contextProvider, appStorageProvider, loggerProvider))
                .addProvider(new MigrationBFactory(migrationModule, contextProvider, appStorageProvider, loggerProvider))
                .build();
        migrationRunnerProvider = DoubleCheck.provider(new MigrationStoreFactory(migrationModule, contextProvider,
                migrationsProvider, configRepositoryProvider, loggerProvider));

        // One AppDb, built with MigrationsFactory, which is created inline so only the database
        // factory reaches it. The two DAO providers below are unwrapped; each get() asks
        // DatabaseModule for a DAO of that one database.
        appDbProvider = DoubleCheck.provider(new AppDatabaseFactory(databaseModule, contextProvider,
                new MigrationsFactory(databaseModule, loggerProvider)));
        tableClearerProvider = new ChatDaoFactory(databaseModule, appDbProvider);
        abstractQueryDaoProvider = new ChatParticipantDaoFactory(databaseModule, appDbProvider);
    }

    /**
     * HTTP and SOAP clients, provisioning, the SIP session, push and status reports.
     */
    private void initializeNetwork(NetworkModule networkModule, NetworkModule2 networkModule2,
                                   CallModule callModule, PushModule pushModule) {
        // A single OkHttpClient sits under both HttpCommunicators, so they share its connection
        // pool and settings. inject assigns neither; they are reached through the httpClient and
        // okHttpClient getters, and the lockbox downloader takes httpClientProvider.
        final Provider<OkHttpClient> okHttpProvider = DoubleCheck.provider(new OkHttpClientFactory(networkModule));
        httpClientProvider = DoubleCheck.provider(new HttpClientFactory(networkModule, okHttpProvider));
        okHttpClientProvider = DoubleCheck.provider(new HttpClientDelegateFactory(networkModule, okHttpProvider));
        // NetworkCertFactory is created inline and unwrapped, so only the ServerApiClient factory
        // can reach it.
        serverApiClientProvider = DoubleCheck.provider(new RemoteRepoBuilderFactory(networkModule2,
                new NetworkCertFactory(networkModule), configRepositoryProvider, loggerProvider));
        // Unwrapped, so each get() asks NetworkModule2 again; inject reads it once, into
        // coreConfiguration.
        apiConfigProvider = new ApiConfigFactory(networkModule2);
        provisioningTypeProvider = DoubleCheck.provider(new LocalDataSourceFactory(networkModule2));
        provisioningRepositoryProvider = DoubleCheck.provider(new MessageLoaderFactory(networkModule2,
                contextProvider, serverApiClientProvider, configRepositoryProvider, provisioningTypeProvider,
                callUtilsProvider));

        // StorageFactory yields the NetworkStateManager; inject assigns it to two fields, which
        // therefore get the same object.
        networkStateManagerProvider =
                DoubleCheck.provider(new StorageFactory(networkModule2, contextProvider, loggerProvider));
        // The IdleModeMonitor from CallManagerFactory stays local: only the SIP session manager
        // receives it.
        final Provider<IdleModeMonitor> idleModeMonitorProvider =
                DoubleCheck.provider(new CallManagerFactory(callModule, contextProvider, loggerProvider));
        sipServiceProvider = DoubleCheck.provider(new LocationSourceFactory(networkModule2, loggerProvider));
        // The SIP session manager combines the SipService with network state, settings and
        // idle-mode monitoring. CallManager and the chat and voice call managers later take the
        // same SipService instance.
        sipSessionManagerProvider = DoubleCheck.provider(new SessionStoreFactory(networkModule2, sipServiceProvider,
                networkStateManagerProvider, configRepositoryProvider, loggerProvider, idleModeMonitorProvider));
        // The heartbeat source is unwrapped; the heartbeat service around it is one instance, and
        // it has its own single executor from the inline ExecutorFactory.
        final Provider<HeartbeatSource> heartbeatSourceProvider = new CallFactoryFactory(networkModule2,
                serverApiClientProvider, configRepositoryProvider, callUtilsProvider);
        final Provider<HeartbeatService> heartbeatServiceProvider = DoubleCheck.provider(new CallAdapterFactory(
                networkModule2, heartbeatSourceProvider, callUtilsProvider,
                DoubleCheck.provider(new ExecutorFactory(networkModule2)), loggerProvider));

        // Unwrapped: inject and the session manager factory each get UserCredentials from
        // PushModule separately.
        userCredentialsProvider = new CoreComponentFactory(pushModule);
        final Provider<PushTokenSource> pushTokenSourceProvider =
                DoubleCheck.provider(new GcmManagerFactory(pushModule, contextProvider, loggerProvider));
        pushMessageSourceProvider = DoubleCheck.provider(new GcmConfigFactory(pushModule));
        // The session manager sits on top of most of the network graph: the server API,
        // provisioning, the SIP session, network state, the heartbeat, file storage, table
        // clearing, credentials and both push sources. inject stores it in locationProvider, and
        // the direct-assets loader takes it.
        sessionManagerProvider = DoubleCheck.provider(new RouterFactory(networkModule2, contextProvider,
                serverApiClientProvider, provisioningRepositoryProvider, sipSessionManagerProvider,
                networkStateManagerProvider, configRepositoryProvider, heartbeatServiceProvider,
                fileStorageManagerProvider, tableClearerProvider, userCredentialsProvider, pushTokenSourceProvider,
                pushMessageSourceProvider, loggerProvider));

        // One StatusReportRepo shared by the manager (SubscriptionFactory) and the sender
        // (StateMachineFactory); the geo report sender and AlertManager later take the manager.
        final Provider<StatusReportRepo> statusReportRepoProvider =
                DoubleCheck.provider(new SubscriptionHubFactory(networkModule2, loggerProvider));
        statusReportManagerProvider =
                DoubleCheck.provider(new SubscriptionFactory(networkModule2, statusReportRepoProvider, loggerProvider));
        statusReportSenderProvider = DoubleCheck.provider(new StateMachineFactory(networkModule2,
                statusReportRepoProvider, serverApiClientProvider, sessionManagerProvider, configRepositoryProvider,
                loggerProvider));
        // NotifierFactory yields the ManagedConfigController; inject assigns it to alarmManager.
        managedConfigControllerProvider = DoubleCheck.provider(new NotifierFactory(networkModule2, contextProvider,
                configRepositoryProvider, loggerProvider));
    }

    /**
     * Geofencing, SIP messages, alerts and calls.
     */
    private void initializeGeoAndCalls(NetworkModule2 networkModule2, NetworkModule3 networkModule3,
                                       GeoModule geoModule, CommonModule commonModule, ClientModule clientModule,
                                       DatabaseModule databaseModule) {
        // One geo scheduler, shared by the opt-in remote, the communicator, GeoManager and both
        // geo receivers.
        final Provider<Scheduler> geoSchedulerProvider = DoubleCheck.provider(new SchedulerFactory2(geoModule));
        geoPermissionsProvider = new GeoLocatorFactory(geoModule, contextProvider);
        final Provider<TimeParser> timeParserProvider = new CommonStoreFactory(geoModule);
        final Provider<GeofenceValidator> geofenceValidatorProvider = new GeoHelperFactory(geoModule);
        final Provider<GeoDao> geoDaoProvider = new GeoDaoFactory(geoModule, appDbProvider);
        final Provider<GeoStateMapper> geoStateMapperProvider = new GeoBuilderFactory(geoModule);
        final Provider<GeoUserStateMapper> geoUserStateMapperProvider = new GeoSettingsFactory(geoModule);
        final Provider<GeoOptInMapper> geoOptInMapperProvider = new GeoConfigFactory(geoModule);
        final Provider<GeoActionMapper> geoActionMapperProvider = new GeoStoreFactory(geoModule);
        // GeoLocalStore is one instance over GeoDao and the three mappers it takes. GeoRepo
        // combines it with the opt-in remote and the server client, and GeoRepo in turn feeds the
        // report sender, GeoManager and both receivers.
        final Provider<GeoLocalStore> geoLocalStoreProvider = DoubleCheck.provider(new SessionRepositoryFactory(
                geoModule, geoDaoProvider, geoStateMapperProvider, geoUserStateMapperProvider, geoActionMapperProvider,
                callUtilsProvider, loggerProvider));
        final Provider<GeoOptInRemote> geoOptInRemoteProvider =
                new GeoApiFactory(geoModule, serverApiClientProvider, geoSchedulerProvider);
        final Provider<GeoRepo> geoRepoProvider = DoubleCheck.provider(new GeoCoreFactory(geoModule,
                geoLocalStoreProvider, geoOptInRemoteProvider, configRepositoryProvider, loggerProvider,
                geoOptInMapperProvider, serverApiClientProvider));
        final Provider<GeoReportSender> geoReportSenderProvider = DoubleCheck.provider(new GeoProviderFactory(
                geoModule, contextProvider, geoRepoProvider, statusReportManagerProvider, loggerProvider));
        // The Play Services communicator (CommunicatorFactory) does the work; GeoManager drives it
        // through the service (PlayCommunicatorFactory), and that service reads it back from
        // SwnDirect.geoCommunicator.
        geoCommunicatorProvider = DoubleCheck.provider(new CommunicatorFactory(geoModule, contextProvider,
                geoPermissionsProvider, geoSchedulerProvider, loggerProvider));
        // GeoManager also goes to the SIP message controller, the voice call manager and the
        // lockbox manager, all as the same instance.
        geoManagerProvider = DoubleCheck.provider(new GeoEngineFactory(geoModule, geoRepoProvider,
                geoReportSenderProvider,
                DoubleCheck.provider(new PlayCommunicatorFactory(geoModule, contextProvider, geoCommunicatorProvider)),
                geoSchedulerProvider, loggerProvider, callUtilsProvider));

        // LocationRepoFactory yields the SipMessageController. Its inline RemoteRepoFactory is one
        // instance, while LocalRepoFactory is unwrapped. AlertManager, the chat and voice call
        // managers and the lockbox manager all take this controller.
        sipMessageControllerProvider = DoubleCheck.provider(new LocationRepoFactory(networkModule2,
                sipServiceProvider, geoManagerProvider,
                DoubleCheck.provider(new RemoteRepoFactory(networkModule2, loggerProvider)),
                new LocalRepoFactory(networkModule2, loggerProvider), loggerProvider));
        // The message and call receivers each get their own unwrapped calculator
        // (DistanceCalcFactory, GeoCalcFactory). Both calculators are built from the same
        // TimeParser provider, and the receivers share the GeofenceValidator provider.
        geoMessageReceiverProvider = DoubleCheck.provider(new GeoTrackerFactory(geoModule, sipServiceProvider,
                geoRepoProvider, new DistanceCalcFactory(geoModule, loggerProvider, timeParserProvider),
                geofenceValidatorProvider, geoSchedulerProvider, loggerProvider));

        telephonyControllerProvider = DoubleCheck.provider(new StorageFactory2(networkModule3, contextProvider));
        // ChatServiceFactory2 yields the CallManager; the geo call receiver and both call managers
        // take it, and inject assigns it to launchHelper.
        callManagerProvider = DoubleCheck.provider(new ChatServiceFactory2(networkModule3, contextProvider,
                sipServiceProvider, sipSessionManagerProvider, configRepositoryProvider, loggerProvider));
        geoCallReceiverProvider = DoubleCheck.provider(new GeoDispatcherFactory(geoModule, sipServiceProvider,
                callManagerProvider, geoRepoProvider, new GeoCalcFactory(geoModule, loggerProvider, timeParserProvider),
                geofenceValidatorProvider, geoSchedulerProvider, loggerProvider));

        // The alert repository is one instance with its own scheduler, from DatabaseModule's
        // SchedulerFactory; the mapper takes the same type-mapper provider as the repository.
        final Provider<AlertTypeMapper> alertTypeMapperProvider = new ConfigFactory(commonModule);
        final Provider<AlertDao> alertDaoProvider = new DaoFactory(commonModule, appDbProvider);
        final Provider<AlertMapper> alertMapperProvider = new AppConfigFactory(commonModule, alertTypeMapperProvider);
        final Provider<AlertRepository> alertRepositoryProvider = DoubleCheck.provider(new RepositoryFactory(
                commonModule, alertDaoProvider, DoubleCheck.provider(new SchedulerFactory(databaseModule)),
                alertMapperProvider, alertTypeMapperProvider, loggerProvider));
        final Provider<AlertValidator> alertValidatorProvider = new ControllerFactory(commonModule, loggerProvider);
        // ChatServiceFactory yields the AlertManager, which the voice call manager also takes;
        // inject assigns it to cacheManager.
        alertManagerProvider = DoubleCheck.provider(new ChatServiceFactory(commonModule, sipMessageControllerProvider,
                alertRepositoryProvider, callUtilsProvider, alertValidatorProvider, statusReportManagerProvider,
                loggerProvider));

        final Provider<VoiceCallValidator> voiceCallValidatorProvider = new LoggerFactory(networkModule3, loggerProvider);
        // ManagerFactory yields the VoiceCallManager, which takes the widest set of dependencies
        // here: SIP, messages, calls, alerts, telephony, network state, validation, geo and
        // settings.
        voiceCallManagerProvider = DoubleCheck.provider(new ManagerFactory(networkModule3, contextProvider,
                sipServiceProvider, sipMessageControllerProvider, callManagerProvider, alertManagerProvider,
                telephonyControllerProvider, networkStateManagerProvider, voiceCallValidatorProvider,
                geoManagerProvider, configRepositoryProvider, loggerProvider));

        final Provider<JsonSerializer> jsonSerializerProvider = new SerializerFactory(clientModule);
        final Provider<JsonParser> jsonParserProvider = new ParserFactory(clientModule);
        // SyncFactory yields the ResponseMapper from the JSON serializer and parser; only the chat
        // call manager and inject (clientEngine) take it.
        responseMapperProvider = DoubleCheck.provider(new SyncFactory(clientModule, jsonSerializerProvider,
                jsonParserProvider, loggerProvider));
        chatCallManagerProvider = DoubleCheck.provider(new SessionFactory(networkModule3, contextProvider,
                sipMessageControllerProvider, responseMapperProvider, sipServiceProvider, callManagerProvider,
                telephonyControllerProvider, networkStateManagerProvider, configRepositoryProvider, loggerProvider));
    }

    /**
     * Plain and encrypted file storage, direct assets, the lockbox and the message boards.
     */
    private void initializeStorage(FileStorageModule fileStorageModule, ServiceModule serviceModule,
                                   ChatModule chatModule, LockboxModule lockboxModule, LockboxModule2 lockboxModule2) {
        // The plain storages are unwrapped: each get() asks FileStorageModule again. They are also
        // the inner storages handed to the encrypting factories below.
        plainFileStorageProvider = new LocalFileStorageFactory(fileStorageModule);
        plainFileStorageCacheProvider = new RemoteFileStorageFactory(fileStorageModule);
        final Provider<CommonDependencies> commonDependenciesProvider = new CommonConfigFactory(serviceModule);
        final Provider<String> keyProvider = new ConfigStringFactory(serviceModule);
        // The encrypting storages are unwrapped too, so each get() goes back to ServiceModule,
        // with the crypto and key providers passed along as providers.
        fileStorageProvider = new FileStorageFactory(serviceModule, plainFileStorageProvider,
                commonDependenciesProvider, keyProvider);
        fileStorageCacheProvider = new FileStorageCacheFactory(serviceModule, plainFileStorageCacheProvider,
                commonDependenciesProvider, keyProvider);

        final Provider<DirectAssetsSource> directAssetsSourceProvider =
                new ChatRepositoryFactory(chatModule, configRepositoryProvider);
        // ChatManagerFactory yields the DirectAssetsLoader, one instance with its own scheduler
        // from the inline SchedulerProvider; the lockbox manager and the message board repository
        // take it.
        directAssetsLoaderProvider = DoubleCheck.provider(new ChatManagerFactory(chatModule, directAssetsSourceProvider,
                sessionManagerProvider, configRepositoryProvider, callUtilsProvider,
                DoubleCheck.provider(new SchedulerProvider(chatModule)), loggerProvider));

        // One LockboxRepository over the lockbox DAO and the FileStorageManager. The downloader is
        // unwrapped and uses httpClientProvider, the HttpClientFactory communicator.
        final Provider<LockboxDao> lockboxDaoProvider = new DbDaoFactory(lockboxModule, appDbProvider);
        final Provider<LockboxRepository> lockboxRepositoryProvider =
                DoubleCheck.provider(new LockboxFactory(lockboxModule, lockboxDaoProvider, fileStorageManagerProvider));
        final Provider<LockboxFileDownloader> lockboxFileDownloaderProvider = new LockboxDaoFactory(lockboxModule,
                httpClientProvider, configRepositoryProvider, loggerProvider);
        // Lockbox files are written and read encrypted; the copy made for viewing is plain.
        final Provider<FileSystemLockboxRepository> fileSystemLockboxRepositoryProvider =
                DoubleCheck.provider(new LockboxStoreFactory2(lockboxModule, fileStorageManagerProvider,
                        plainFileStorageCacheProvider, fileStorageProvider, fileStorageCacheProvider,
                        configRepositoryProvider, loggerProvider));
        // LockboxRepoFactory joins the file-system store, the lockbox repository and the
        // downloader into one LockboxFileRepository, which only the lockbox manager takes.
        final Provider<LockboxFileRepository> lockboxFileRepositoryProvider =
                DoubleCheck.provider(new LockboxRepoFactory(lockboxModule, fileSystemLockboxRepositoryProvider,
                        lockboxRepositoryProvider, lockboxFileDownloaderProvider, loggerProvider));
        final Provider<EventNotifier> eventNotifierProvider =
                new EventLoggerFactory(lockboxModule, contextProvider, configRepositoryProvider);
        final Provider<LockboxValidator> lockboxValidatorProvider = new LockboxCoreFactory(lockboxModule, loggerProvider);
        final Provider<LockboxFileFilter> lockboxFileFilterProvider = new LockboxStoreFactory(lockboxModule);
        // LockboxFactory2 yields the LockboxManager from SIP messages, event notification, the
        // file repository, settings, direct assets, validation, geo and file filtering.
        lockboxManagerProvider = DoubleCheck.provider(new LockboxFactory2(lockboxModule, sipMessageControllerProvider,
                eventNotifierProvider, lockboxFileRepositoryProvider, configRepositoryProvider,
                directAssetsLoaderProvider, lockboxValidatorProvider, geoManagerProvider, lockboxFileFilterProvider,
                loggerProvider));

        final Provider<MessageBoardProvider> messageBoardProviderProvider =
                new LockboxAssetFactory(lockboxModule2, contextProvider);
        // LockboxServiceFactory yields one MessageBoardRepository fed by direct assets and a
        // MessageBoardProvider. LockboxDataFactory combines it with the unwrapped settings into
        // the MessageBoardMapper, which inject assigns to networkMonitor.
        final Provider<MessageBoardRepository> messageBoardRepositoryProvider =
                DoubleCheck.provider(new LockboxServiceFactory(lockboxModule2, directAssetsLoaderProvider,
                        configRepositoryProvider, messageBoardProviderProvider, loggerProvider));
        final Provider<MessageBoardSettings> messageBoardSettingsProvider = new LockboxEmptyFactory(lockboxModule2);
        messageBoardMapperProvider = DoubleCheck.provider(new LockboxDataFactory(lockboxModule2,
                messageBoardRepositoryProvider, messageBoardSettingsProvider));
    }

    /**
     * The getters call get() on the same providers inject uses; appState returns the Logger that
     * inject also stores in preferences.
     */
    @Override
    public Logger appState() {
        return loggerProvider.get();
    }

    @Override
    public ServerApiClient apiService() {
        return serverApiClientProvider.get();
    }

    /**
     * Returns the SipService, the same instance inject stores in sharedStore.
     */
    @Override
    public SipService sharedPrefs() {
        return sipServiceProvider.get();
    }

    /**
     * httpClient and okHttpClient return two different communicators over the one OkHttpClient.
     */
    @Override
    public HttpCommunicator httpClient() {
        return httpClientProvider.get();
    }

    @Override
    public HttpCommunicator okHttpClient() {
        return okHttpClientProvider.get();
    }

    @Override
    public SSLSocketFactory sslSocketFactory() {
        throw new UnsupportedOperationException("No pinned keystore (raw/direct_crt) is shipped: no TLS socket factory");
    }

    /**
     * Calls get() on each provider in order, so the first inject builds every single-instance
     * binding it reaches, along with their dependencies. A second inject into another target gets
     * the same single instances, but fresh results from unwrapped providers and from the two
     * direct factory calls.
     */
    @Override
    public void inject(SwnDirect target) {
        target.application = applicationProvider.get();
        // LogFileFactory is called directly, not through a provider, and derives the directory
        // from the single FileStorageManager on each inject.
        target.storageDirectory = LogFileFactory.provideLogFile(fileStorageManagerProvider.get());
        target.migrationManager = migrationRunnerProvider.get();
        target.mainScheduler = mainSchedulerProvider.get();
        target.ioScheduler = ioSchedulerProvider.get();
        // SwnDirect's field names do not tell what they receive; the provider on the right does.
        // For example, networkMonitor gets the MessageBoardMapper and preferenceStore the
        // RootDetector.
        target.networkMonitor = messageBoardMapperProvider.get();
        target.routeManager = networkStateManagerProvider.get();
        target.preferenceStore = rootDetectorProvider.get();
        target.database = appDbProvider.get();
        target.daoCollection = tableClearerProvider.get();
        target.roomDaoProvider = abstractQueryDaoProvider.get();
        target.sessionManager = configRepositoryProvider.get();
        target.geoManager = geoManagerProvider.get();
        target.lockbox = lockboxManagerProvider.get();
        target.userCredentials = userCredentialsProvider.get();
        // The same Logger that appState() returns.
        target.preferences = loggerProvider.get();
        target.fileStorage = fileStorageManagerProvider.get();
        target.tokenStore = statusReportSenderProvider.get();
        target.geoUpdater = telephonyControllerProvider.get();
        target.locationProvider = sessionManagerProvider.get();
        target.sessionStore = sipSessionManagerProvider.get();
        // callManager gets CallUtils; the CallManager itself goes to launchHelper below.
        target.callManager = callUtilsProvider.get();
        // The same NetworkStateManager object as routeManager above.
        target.networkStateManager = networkStateManagerProvider.get();
        target.cacheManager = alertManagerProvider.get();
        target.launchHelper = callManagerProvider.get();
        target.connectivityHelper = chatCallManagerProvider.get();
        target.lifecycleHelper = voiceCallManagerProvider.get();
        // Their readers read plain files: fileCache the lockbox viewing copy and downloaded alert
        // attachments (LockboxFileViewModel), backupCache and fileWriter the downloaded chat
        // attachment that galtavel FileUtils.copyFile copies for an image loader. The encrypting
        // reader serves the lockbox store only; backupWriter is the encrypting writer.
        target.fileCache = plainFileStorageProvider.get();
        target.fileWriter = plainFileStorageCacheProvider.get();
        // A second get() on the unwrapped plain provider: whether backupCache and fileCache are
        // one object is up to FileStorageModule.
        target.backupCache = plainFileStorageProvider.get();
        target.backupWriter = fileStorageCacheProvider.get();
        target.sharedStore = sipServiceProvider.get();
        target.geoSettings = geoPermissionsProvider.get();
        target.geoCommunicator = geoCommunicatorProvider.get();
        target.geoStorage = geoMessageReceiverProvider.get();
        target.geoRepository = geoCallReceiverProvider.get();
        target.pushMessageSource = pushMessageSourceProvider.get();
        // Called on each inject, so each target gets its own result from GeoModule.
        target.geoServiceFactory = CommunicatorServiceFactory.provideService(geoModule);
        target.syncManager = sipMessageControllerProvider.get();
        target.clientEngine = responseMapperProvider.get();
        target.featureFlags = directAssetsLoaderProvider.get();
        target.alarmManager = managedConfigControllerProvider.get();
        target.coreConfiguration = apiConfigProvider.get();
        target.settings = provisioningRepositoryProvider.get();
        target.notificationStore = provisioningTypeProvider.get();
    }

    /**
     * The modules SwnDirect fills in; the byte only matches the generated signature.
     */
    public static final class Builder {
        /**
         * Nothing here checks the modules for null; a field left unset is passed to the
         * constructor as null and reaches the factories that way.
         */
        public AppModule appModule;
        public NetworkModule networkModule;
        public NetworkModule2 networkModule2;
        public ProfileModule profileModule;
        public LogFileUtil logFileUtil;
        public FileStorageModule fileStorageModule;
        public CallModule callModule;
        public DatabaseModule databaseModule;
        public PushModule pushModule;
        public NetworkModule3 networkModule3;
        public GeoModule geoModule;
        public CommonModule commonModule;
        public ClientModule clientModule;
        public ServiceModule serviceModule;
        public LockboxModule lockboxModule;
        public ChatModule chatModule;
        public MigrationModule migrationModule;
        public LockboxModule2 lockboxModule2;

        public Builder(byte marker) {
        }
    }
}
