/*
 * Builds and holds the feature's dependency component, and exposes public fields meant to hold its
 * collaborators. The constructor turns the configuration, credentials, application key, geo config
 * holder and API config into five modules on a DaggerAppComponent builder. It fills every other
 * module slot with a default instance, then constructs the component from all eighteen modules.
 * The constructor does not set the static instance field, so getInstance throws SwnException until
 * other code assigns it. The other public fields start null, and nothing in this class assigns
 * them.
 */
package com.framework.core;

import android.Manifest;
import android.app.Application;
import android.net.http.SslCertificate;

import com.framework.core.alert2.AlertManager;
import com.framework.core.call.CallManager;
import com.framework.core.call.ChatCallManager;
import com.framework.core.call.TelephonyController;
import com.framework.core.call.VoiceCallManager;
import com.framework.core.common.filestorage.FileStorageManager;
import com.framework.core.common.filestorage.read.FileStorage;
import com.framework.core.common.filestorage.write.FileStorageCache;
import com.framework.core.db.room.AppDb;
import com.framework.core.db.room.chat.AbstractQueryDao;
import com.framework.core.db.room.chat.TableClearer;
import com.framework.core.di.AppComponent;
import com.framework.core.di.AppModule;
import com.framework.core.di.CallModule;
import com.framework.core.di.ChatModule;
import com.framework.core.di.ClientModule;
import com.framework.core.di.CommonModule;
import com.framework.core.di.DaggerAppComponent;
import com.framework.core.di.DatabaseModule;
import com.framework.core.di.FileStorageModule;
import com.framework.core.di.GeoModule;
import com.framework.core.di.LockboxModule;
import com.framework.core.di.LockboxModule2;
import com.framework.core.di.LogFileUtil;
import com.framework.core.di.MigrationModule;
import com.framework.core.di.NetworkModule;
import com.framework.core.di.NetworkModule2;
import com.framework.core.di.NetworkModule3;
import com.framework.core.di.ProfileModule;
import com.framework.core.di.PushModule;
import com.framework.core.di.ServiceModule;
import com.framework.core.directassets.DirectAssetsLoader;
import com.framework.core.function.Predicate;
import com.framework.core.geo.GeoManager;
import com.framework.core.geo.GeoPermissions;
import com.framework.core.geo.geo_communicator.GeoCommunicator;
import com.framework.core.geo.geo_communicator.android_service.ForegroundNotificationProvider;
import com.framework.core.geo.receiver.GeoCallReceiver;
import com.framework.core.geo.receiver.GeoMessageReceiver;
import com.framework.core.lockbox.LockboxManager;
import com.framework.core.logging.Logger;
import com.framework.core.managedconfig.ManagedConfigController;
import com.framework.core.json.ResponseMapper;
import com.framework.core.migration.MigrationRunner;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.model.provider.Provider;
import com.framework.core.messageboards.MessageBoardMapper;
import com.framework.core.push_message.PushMessageSource;
import com.framework.core.security.RootDetector;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.NetworkStateManager;
import com.framework.core.sip.SessionManager;
import com.framework.core.sip.SipSessionManager;
import com.framework.core.sip2.SipMessageController;
import com.framework.core.sip2.SipService;
import com.framework.core.status.StatusReportSender;
import com.framework.core.tls.http.HttpCommunicator;
import com.framework.ui.call.CallUtils;

import io.reactivex.Scheduler;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The central point of contact for the SwnDirect feature.
 * Holds the core components of SwnDirect and the shared instance returned by {@link #getInstance}.
 */
public final class SwnDirect {

    /**
     * Shared instance read by getInstance. It is public and mutable, and this class never writes
     * it.
     */
    public static SwnDirect instance;

    /**
     * Stored by reference, not copied, so later changes to the caller's set show up in
     * getRequiredPermissions.
     */
    private final Set<String> extraPermissions;

    public AppComponent component;

    /**
     * Builds the dependency component from the given configuration.
     *
     * @param extraPermissions Permissions added to those returned by {@link #getRequiredPermissions}.
     */
    public SwnDirect(CoreSwnDirectConfiguration configuration,
                     UserCredentials userCredentials,
                     ApplicationKey applicationKey,
                     GeoConfigHolder geoConfigHolder,
                     ApiConfig apiConfig,
                     Set<String> extraPermissions) {

        this.extraPermissions = extraPermissions;

        // Module fields are assigned directly on the builder. checkNotNull cannot fail on a
        // freshly created module, because a new expression never yields null.
        DaggerAppComponent.Builder builder = new DaggerAppComponent.Builder((byte) 0);
        // The configuration has already rejected nulls, so AppModule receives a non-null
        // application and directory name.
        builder.appModule = dagger.internal.Preconditions.checkNotNull(new AppModule(configuration.application, configuration.applicationDirectoryName));
        // geoConfigHolder and apiConfig are passed on unchecked; only the NetworkModule2 object
        // itself is null-checked. A null holder or config reaches the module as is.
        builder.networkModule2 = dagger.internal.Preconditions.checkNotNull(new NetworkModule2(geoConfigHolder, apiConfig));
        builder.geoModule = dagger.internal.Preconditions.checkNotNull(new GeoModule(configuration.geoNotificationFactory));
        // userCredentials and applicationKey are likewise passed on without any null check here.
        builder.pushModule = dagger.internal.Preconditions.checkNotNull(new PushModule(userCredentials));
        builder.lockboxModule2 = dagger.internal.Preconditions.checkNotNull(new LockboxModule2(applicationKey));

        // Modules built from the configuration are required; the others fall back to default instances.
        dagger.internal.Preconditions.checkBuilderRequirement(builder.appModule, AppModule.class);
        // Each optional slot left null gets a default-constructed module. The five modules
        // assigned above are checked with checkBuilderRequirement instead, which throws if a slot
        // is missing.
        if (builder.networkModule == null) {
            builder.networkModule = new NetworkModule();
        }
        dagger.internal.Preconditions.checkBuilderRequirement(builder.networkModule2, NetworkModule2.class);
        if (builder.profileModule == null) {
            builder.profileModule = new ProfileModule();
        }
        if (builder.logFileUtil == null) {
            builder.logFileUtil = new LogFileUtil();
        }
        if (builder.fileStorageModule == null) {
            builder.fileStorageModule = new FileStorageModule();
        }
        if (builder.callModule == null) {
            builder.callModule = new CallModule();
        }
        if (builder.databaseModule == null) {
            builder.databaseModule = new DatabaseModule();
        }
        dagger.internal.Preconditions.checkBuilderRequirement(builder.pushModule, PushModule.class);
        if (builder.networkModule3 == null) {
            builder.networkModule3 = new NetworkModule3();
        }
        dagger.internal.Preconditions.checkBuilderRequirement(builder.geoModule, GeoModule.class);
        if (builder.commonModule == null) {
            builder.commonModule = new CommonModule();
        }
        if (builder.clientModule == null) {
            builder.clientModule = new ClientModule();
        }
        if (builder.serviceModule == null) {
            builder.serviceModule = new ServiceModule();
        }
        if (builder.lockboxModule == null) {
            builder.lockboxModule = new LockboxModule();
        }
        if (builder.chatModule == null) {
            builder.chatModule = new ChatModule();
        }
        if (builder.migrationModule == null) {
            builder.migrationModule = new MigrationModule();
        }
        dagger.internal.Preconditions.checkBuilderRequirement(builder.lockboxModule2, LockboxModule2.class);

        // The constructor takes the eighteen modules in the same order the builder checks them,
        // plus a trailing byte argument. getUserComponent and getAppComponent later read their
        // clients from this component.
        component = new DaggerAppComponent(builder.appModule, builder.networkModule, builder.networkModule2,
                builder.profileModule, builder.logFileUtil, builder.fileStorageModule, builder.callModule,
                builder.databaseModule, builder.pushModule, builder.networkModule3, builder.geoModule,
                builder.commonModule, builder.clientModule, builder.serviceModule, builder.lockboxModule,
                builder.chatModule, builder.migrationModule, builder.lockboxModule2, (byte) 0);
    }

    /**
     * These public fields start null, and nothing in this class assigns them.
     */
    public Application application;
    public File storageDirectory;

    public MigrationRunner migrationManager;

    public Scheduler mainScheduler;
    public Scheduler ioScheduler;

    public MessageBoardMapper networkMonitor;
    /**
     * routeManager and networkStateManager share a type but are separate fields, so assigning one
     * does not set the other. The same holds for fileCache and backupCache, and for fileWriter and
     * backupWriter.
     */
    public NetworkStateManager routeManager;

    public RootDetector preferenceStore;

    public AppDb database;

    //chat
    public TableClearer daoCollection;
    public AbstractQueryDao roomDaoProvider;

    public ConfigRepository sessionManager;
    public GeoManager geoManager;
    public LockboxManager lockbox;

    public UserCredentials userCredentials;
    public Logger preferences;
    public FileStorageManager fileStorage;
    public StatusReportSender tokenStore;
    public TelephonyController geoUpdater;
    public SessionManager locationProvider;
    public SipSessionManager sessionStore;
    public CallUtils callManager;
    public NetworkStateManager networkStateManager;
    public AlertManager cacheManager;
    public CallManager launchHelper;
    public ChatCallManager connectivityHelper;
    public VoiceCallManager lifecycleHelper;
    public FileStorage fileCache;
    public FileStorageCache fileWriter;
    public FileStorage backupCache;
    public FileStorageCache backupWriter;

    public SipService sharedStore;
    public GeoPermissions geoSettings;
    public GeoCommunicator geoCommunicator;

    public GeoMessageReceiver geoStorage;
    public GeoCallReceiver geoRepository;
    public PushMessageSource pushMessageSource;

    public ForegroundNotificationProvider geoServiceFactory;

    public Predicate<SslCertificate> sslCertificateCache;

    public SipMessageController syncManager;
    public ResponseMapper clientEngine;
    public DirectAssetsLoader featureFlags;
    public ManagedConfigController alarmManager;

    public ApiConfig coreConfiguration;
    public ProvisioningRepository settings;
    public Provider notificationStore;

    /**
     * Copies the static field into a local once, so the null check and the return see the same
     * value even if another thread reassigns the field in between.
     */
    public static SwnDirect getInstance() {
        SwnDirect instance = SwnDirect.instance;
        // SwnException is unchecked, so callers are not forced to handle the uninitialised case.
        if (instance == null) throw new SwnException("SwnDirect is not initialized");
        return instance;
    }

    /**
     * Returns the field as is, which is null until some code assigns settings.
     */
    public final ProvisioningRepository getSettings() {
        return settings;
    }

    /**
     * Returns the field as is, which is null until some code assigns preferences.
     */
    public final Logger getPreferences() {
        return preferences;
    }

    /**
     * Returns the required runtime permissions for SwnDirect.
     */
    public final String[] getRequiredPermissions() {
        // Collecting into a HashSet drops duplicates. If extraPermissions holds CALL_PHONE and one
        // other permission, the result has four entries, not five. The array order follows the
        // hash set, so it is not fixed.
        final Set<String> result = new HashSet<>();
        result.add(Manifest.permission.READ_PHONE_STATE);
        result.add(Manifest.permission.RECORD_AUDIO);
        result.add(Manifest.permission.CALL_PHONE);
        // A null extraPermissions makes addAll throw NullPointerException here.
        result.addAll(extraPermissions);

        // The array is sized exactly to the set, so toArray fills it and returns the same array.
        return result.toArray(new String[result.size()]);
    }

    /**
     * Delegates to the component's httpClient binding, while getAppComponent below uses
     * okHttpClient. Each call goes to whatever the component returns at that moment.
     */
    public final HttpCommunicator getUserComponent() {
        return component.httpClient();
    }

    public final HttpCommunicator getAppComponent() {
        return component.okHttpClient();
    }
}
