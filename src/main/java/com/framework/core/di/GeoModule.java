/*
 * Builds the parts of the geofencing object graph. Each static method takes already-built
 * collaborators and returns a new component, or in newGeoDao's case the DAO the database returns,
 * and the factory classes in this package call these methods from their get methods. Dependencies
 * build upward: mappers and the DAO feed GeoLocalStore, which together with the remote feeds
 * GeoRepo, which in turn feeds the receivers, the report sender and GeoManager. The one instance
 * field holds a notification provider that CommunicatorServiceFactory reads.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.call.CallManager;
import com.framework.core.common.TimeParser;
import com.framework.core.session.ConfigRepository;
import com.framework.core.db.room.AppDb;
import com.framework.core.db.room.chat.GeoDao;
import com.framework.core.geo.GeoManager;
import com.framework.core.geo.GeoPermissions;
import com.framework.core.geo.geo_communicator.GeoCommunicator;
import com.framework.core.geo.geo_communicator.android_service.AndroidGeoCommunicator;
import com.framework.core.geo.geo_communicator.android_service.ForegroundNotificationProvider;
import com.framework.core.geo.geo_communicator.play_services.PlayServicesGeoCommunicator;
import com.framework.core.geo.receiver.GeoCallReceiver;
import com.framework.core.geo.receiver.GeoMessageReceiver;
import com.framework.core.geo.receiver.parser.GeoCallInfoParser;
import com.framework.core.geo.receiver.parser.GeoMessageXmlParser;
import com.framework.core.geo.receiver.parser.GeoTimeParser;
import com.framework.core.geo.remote.GeoOptInRemote;
import com.framework.core.geo.report.GeoReportSender;
import com.framework.core.geo.repo.GeoActionMapper;
import com.framework.core.geo.repo.GeoLocalStore;
import com.framework.core.geo.repo.GeoOptInMapper;
import com.framework.core.geo.repo.GeoRepo;
import com.framework.core.geo.repo.GeoStateMapper;
import com.framework.core.geo.repo.GeoUserStateMapper;
import com.framework.core.geo.validation.GeofenceValidator;
import com.framework.core.logging.Logger;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.sip2.SipService;
import com.framework.core.status.StatusReportManager;
import com.framework.ui.call.CallUtils;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

public class GeoModule {
    /**
     * The foreground notification provider given at construction; it is package-private so
     * CommunicatorServiceFactory can return it unchanged.
     */
    final ForegroundNotificationProvider service;

    public GeoModule(ForegroundNotificationProvider service) {
        this.service = service;
    }

    /**
     * Each call wraps a new single-thread executor, so work posted to one returned scheduler runs
     * one task at a time in submission order, and two calls give two independent threads.
     */
    static Scheduler newScheduler(){
        return Schedulers.from(Executors.newSingleThreadExecutor());
    }

    static GeoPermissions newGeoLocator(Context context) {
        return new GeoPermissions(context);
    }

    /**
     * This method and the other no-argument builders each return a new object per call; nothing is
     * cached in the module.
     */
    static GeoStateMapper newGeoBuilder() {
        return new GeoStateMapper();
    }

    static GeoUserStateMapper newGeoSettings() {
        return new GeoUserStateMapper();
    }

    static GeoOptInMapper newGeoConfig() {
        return new GeoOptInMapper();
    }

    static GeoActionMapper newGeoStore() {
        return new GeoActionMapper();
    }

    /**
     * Declared to return the TimeParser interface while constructing a GeoTimeParser, so callers
     * only see the interface.
     */
    static TimeParser newCommonStore() {
        return new GeoTimeParser();
    }

    static GeofenceValidator newGeoHelper() {
        return new GeofenceValidator();
    }

    /**
     * Builds the call-info parser from a logger and a time parser; newDistanceCalc below takes the
     * same two inputs but builds the message XML parser.
     */
    static GeoCallInfoParser newGeoCalc(
            Logger eventBus,
            TimeParser common
    ) {
        return new GeoCallInfoParser(
                eventBus,
                common
        );
    }

    static GeoMessageXmlParser newDistanceCalc(
            Logger eventBus,
            TimeParser common
    ) {
        return new GeoMessageXmlParser(
                eventBus,
                common
        );
    }

    /**
     * The message-side receiver: like newGeoDispatcher, but with no CallManager and with the XML
     * message parser.
     */
    static GeoMessageReceiver newGeoTracker(
            SipService session,
            GeoRepo core,
            GeoMessageXmlParser calc,
            GeofenceValidator helper,
            Scheduler scheduler,
            Logger eventBus
    ) {
        return new GeoMessageReceiver(
                session,
                core,
                calc,
                helper,
                scheduler,
                eventBus
        );
    }

    static GeoCallReceiver newGeoDispatcher(
            SipService session,
            CallManager config,
            GeoRepo core,
            GeoCallInfoParser calc,
            GeofenceValidator helper,
            Scheduler scheduler,
            Logger eventBus
    ) {
        return new GeoCallReceiver(
                session,
                config,
                core,
                calc,
                helper,
                scheduler,
                eventBus
        );
    }

    /**
     * The report sender needs a Context in addition to the repo, a StatusReportManager and the
     * logger.
     */
    static GeoReportSender newGeoProvider(
            Context context,
            GeoRepo core,
            StatusReportManager tracker,
            Logger eventBus
    ) {
        return new GeoReportSender(
                context,
                core,
                tracker,
                eventBus
        );
    }

    /**
     * The Play services implementation needs GeoPermissions and a scheduler besides the context
     * and the logger.
     */
    static GeoCommunicator newPlayCommunicator(
            Context context,
            GeoPermissions locator,
            Scheduler scheduler,
            Logger eventBus
    ) {
        return new PlayServicesGeoCommunicator(
                context,
                locator,
                scheduler,
                eventBus
        );
    }

    static GeoCommunicator newServiceCommunicator(
            Context context,
            GeoCommunicator communicator
    ) {
        // The constructor takes the wrapped communicator first and the context second, the reverse
        // of this method's parameter order; keep that order if either signature changes.
        return new AndroidGeoCommunicator(
                communicator,
                context
        );
    }


    /**
     * Combines the DAO with three mappers, CallUtils and a logger into the local store, passing
     * them in the order the GeoLocalStore constructor expects.
     */
    static GeoLocalStore newGeoRepository(
            GeoDao dao,
            GeoStateMapper builder,
            GeoUserStateMapper settings,
            GeoActionMapper store,
            CallUtils call,
            Logger bus
            ) {
        return new GeoLocalStore(
                dao,
                builder,
                settings,
                store,
                call,
                bus
        );
    }

    /**
     * Returns whatever AppDb.getGeoStateDao hands back rather than constructing a DAO.
     */
    static GeoDao newGeoDao(AppDb db) {
        return db.getGeoStateDao();
    }

    /**
     * The remote receives the server client and a scheduler.
     */
    static GeoOptInRemote newGeoApi(
            ServerApiClient api,
            Scheduler scheduler
    ) {
        return new GeoOptInRemote(api, scheduler);
    }

    /**
     * The factories follow this argument order: local store, remote API, config, logger, opt-in
     * mapper, server client.
     */
    static GeoRepo newGeoCore(
            GeoLocalStore repository,
            GeoOptInRemote api,
            ConfigRepository config,
            Logger bus,
            GeoOptInMapper builder,
            ServerApiClient apiService
    ) {
        return new GeoRepo(
                repository,
                api,
                config,
                bus,
                builder,
                apiService
        );
    }

    /**
     * The top of the graph: GeoManager receives the repo, report sender, communicator, scheduler,
     * logger and CallUtils in this order.
     */
    static GeoManager newGeoEngine(
            GeoRepo core,
            GeoReportSender config,
            GeoCommunicator communicator,
            Scheduler scheduler,
            Logger eventBus,
            CallUtils call
    ) {
        return new GeoManager(
                core,
                config,
                communicator,
                scheduler,
                eventBus,
                call
        );
    }
}
