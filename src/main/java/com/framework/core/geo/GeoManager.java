/*
 * Drives geofenced items through an opt-in state machine backed by the repository. The constructor
 * subscribes to three streams on the given scheduler: newly stored items, state changes, and
 * geofence triggers. Each is handled by a blocking callable that reads and writes item states
 * (NONE, PENDING, ACTIVE, OPTED_IN, OPTED_OUT, EXPIRED and others) and prompt types, and sends
 * status reports. Public Single methods let a screen opt one item or all items in or out. Opting
 * in first obtains a location, then either delivers the item at once when the device is inside its
 * zone or marks it ACTIVE so a geofence is armed. Delivered content leaves through messageSubject
 * or zoneSubject, and unresolvable location errors leave through errorSubject.
 */
package com.framework.core.geo;

import android.location.Location;

import com.framework.core.common.CommonEvents;
import com.framework.core.common.functional.Optional;
import com.framework.core.geo.exception.GooglePlayServicesAvailabilityException;
import com.framework.core.geo.exception.LocationDisabledException;
import com.framework.core.geo.exception.MissingGeoPermissionsException;
import com.framework.core.geo.geo_communicator.GeoCommunicator;
import com.framework.core.geo.geo_communicator.play_services.GeoTransitionsService;
import com.framework.core.geo.model.GeoCallInfo;
import com.framework.core.geo.model.GeoInfo;
import com.framework.core.geo.model.GeoItem;
import com.framework.core.geo.repo.GeoLocalStore;
import com.framework.core.geo.repo.GeoOptInMapper;
import com.framework.core.geo.repo.GeoRepo;
import com.framework.core.geo.repo.GeoStateMapper;
import com.framework.core.geo.repo.GeoUserStateMapper;
import com.framework.core.geo.report.GeoReportSender;
import com.framework.core.geo.report.GeoStatusText;
import com.framework.core.geo.state.GeoCallAction;
import com.framework.core.geo.state.GeoOptInPolicy;
import com.framework.core.geo.state.GeoOptInState;
import com.framework.core.geo.state.GeoPromptType;
import com.framework.core.logging.Logger;
import com.framework.core.util.DateUtils;
import com.framework.ui.call.CallUtils;
import com.obmerex.nmdirect.R;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class GeoManager {

    private static final String TAG = "GeoManager";

    public final GeoRepo repository;
    public final GeoReportSender reporter;
    /** reporter, under the name the opt-in screen reads it by. */
    public final GeoReportSender statusReporter;
    /**
     * Registers and removes geofences and supplies the one-shot location that every opt-in waits
     * for.
     */
    private final GeoCommunicator communicator;
    public final Logger logger;
    private final CallUtils callManager;

    /**
     * All repository work runs here, through observeOn in the constructor streams and subscribeOn
     * in the public Singles.
     */
    private final Scheduler scheduler;

    /**
     * Receives the String side of a delivered item. A PublishSubject replays nothing, so only
     * subscribers present at delivery time see it.
     */
    public PublishSubject<String> messageSubject = PublishSubject.create();
    /**
     * Receives the GeoCallInfo side of a delivered item, with the same no-replay behaviour as
     * messageSubject.
     */
    public PublishSubject<GeoCallInfo> zoneSubject = PublishSubject.create();
    /**
     * Only missing permissions, disabled location, or Play services unavailability reach this
     * subject, from handleGeoError.
     */
    public PublishSubject<Throwable> errorSubject = PublishSubject.create();

    public GeoManager(GeoRepo repository,
                      GeoReportSender reporter,
                      GeoCommunicator communicator,
                      Scheduler scheduler,
                      Logger logger,
                      CallUtils callManager) {
        this.repository = repository;
        this.reporter = reporter;
        this.statusReporter = reporter;
        this.communicator = communicator;
        this.scheduler = scheduler;
        this.logger = logger;
        this.callManager = callManager;

        // Each stored item becomes its own inner Single. Integer.MAX_VALUE lifts flatMap's
        // concurrency cap so no item waits on another, and retry() resubscribes after any error so
        // one failing item does not end the subscription.
        this.repository
                .addedItems
                .hide()
                .observeOn(scheduler)
                .flatMap(this::onGeoItemReceived, Integer.MAX_VALUE)
                .retry()
                .subscribe();

        // Routes every state change: ACTIVE items get a geofence and every other state removes it.
        this.repository
                .stateChanges
                .hide()
                .observeOn(scheduler)
                .flatMap(this::routeGeoItem, Integer.MAX_VALUE)
                .retry()
                .subscribe();

        // Each geofence transition delivers a geo id that processTriggeredGeofence checks against
        // the stored state.
        GeoTransitionsService.observeGeofenceEvents()
                .observeOn(scheduler)
                .flatMap(this::onGeofenceTriggered, Integer.MAX_VALUE)
                .retry()
                .subscribe();
        // Startup cleanup and re-arming run once on the scheduler; the result and any error are
        // discarded by the empty consumers.
        Single.fromCallable(this::initialize)
                .subscribeOn(scheduler)
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    /**
     * The geofence is removed by the decimal string of geoId, so id 42 removes fence "42". This
     * branch covers OPTED_IN, EXPIRED and every other non-ACTIVE state.
     */
    private Observable<Object> routeGeoItem(GeoInfo geoInfo) {
        if (geoInfo.state == GeoOptInState.ACTIVE) {
            return dispatchGeoItem(geoInfo);
        } else {
            final String geoId = String.valueOf(geoInfo.geoId);
            return communicator.removeGeofence(geoId)
                    .toObservable();
        }
    }

    /**
     * The communicator's Single performs the registration when subscribed: the constructor's
     * flatMap subscribes for state changes, and loadActiveGeofences subscribes itself.
     */
    private Observable<Object> dispatchGeoItem(GeoInfo geoInfo) {
        final Observable<Object> result = communicator.addGeofence(geoInfo)
                .toObservable();

        return result;
    }

    private Observable<Object> onGeofenceTriggered(long geoId) {
        return Single.fromCallable(() -> processTriggeredGeofence(geoId)).toObservable();
    }

    /**
     * A trigger only counts for an item that is still ACTIVE. Past its expiry it is marked and
     * reported expired instead; otherwise it is opted in and all its content is delivered. It
     * returns COMPLETED because RxJava's fromCallable rejects a null result.
     */
    private Object processTriggeredGeofence(long geoId) throws Exception {
        logger.info(TAG, "processTriggeredGeofence geoId = " + geoId);

        final Optional<GeoInfo> forActivate = repository.getItem(geoId);
        if (forActivate.isPresent()) {
            final GeoInfo currentGeoInfo = forActivate.get();

            if (currentGeoInfo.state == GeoOptInState.ACTIVE) {
                if (isExpired(currentGeoInfo)) {
                    logger.info(TAG, "processTriggeredGeofence -> triggered geofence is expired");

                    processExpiredItem(currentGeoInfo);
                } else {
                    repository.setUserState(geoId, GeoPromptType.NONE);
                    repository.setState(geoId, GeoOptInState.OPTED_IN);
                    pushGeoItems(geoId);
                }
            } else {
                logger.info(TAG, "processTriggeredGeofence -> ignoring triggered geofence, state is not active");
            }
        } else {
            logger.info(TAG, "processTriggeredGeofence -> can't find item for triggered geofence");
        }
        return CommonEvents.COMPLETED;
    }

    private Observable<Object> onGeoItemReceived(GeoItem geoItem) {
        return Single.fromCallable(() -> processGeoItem(geoItem))
                .toObservable();
    }

    /**
     * Expiry is checked before the action, so an expired incoming item never reaches the create or
     * cancel handling. The stored copy is passed on so processExpiredItem sees the item's current
     * state rather than the incoming one.
     */
    private Object processGeoItem(GeoItem geoItem) throws Exception {
        logger.info(TAG, "onNewGeoItemReceived geoId = " + geoItem.geoId);
        logger.info(TAG, "processGeoItem -> geoId = " + geoItem.geoInfo.geoId);

        if (isExpired(geoItem.geoInfo)) {
            logger.info(TAG, "processExpiredItem");

            final Optional<GeoInfo> forInvalidate = repository.getItem(geoItem.geoId);
            processExpiredItem(forInvalidate.get());
        } else {
            final GeoCallAction action = geoItem.geoInfo.geoAction;
            logger.info(TAG, "processGeoItem -> action = " + action);

            // Only CREATE and CANCEL change anything; any other action is only logged.
            switch (action) {
                case CREATE:
                    handleCreateAction(geoItem);
                    break;
                case CANCEL:
                    handleCancelAction(geoItem);
                    break;
                default:
                    logger.info(TAG, "processGeoItem -> unsupported action");
                    break;
            }
        }
        return CommonEvents.COMPLETED;
    }

    /**
     * The stored state picks the branch. NONE (first sighting) becomes PENDING and is handed to
     * the opt-in policy. OPTED_IN content is delivered at once. OPTED_OUT is reported as opted out
     * again. PENDING, ACTIVE, EXPIRED and anything else are left as they are.
     */
    private void handleCreateAction(GeoItem geoItem) {
        logger.info(TAG, "handleCreateAction");

        final GeoInfo currentGeoNode = repository.getItem(geoItem.geoId).get();
        logger.info(TAG, "handleCreateAction state = " + currentGeoNode.state);

        switch (currentGeoNode.state) {
            case NONE:
                repository.setState(geoItem.geoId, GeoOptInState.PENDING);
                processCreateAction(geoItem.geoInfo);
                break;
            case OPTED_IN:
                pushGeoItem(geoItem);
                break;
            case OPTED_OUT:
                reporter.reportOptedOut(geoItem.geoId);
                break;
            default:
                break;
        }
    }

    /**
     * A cancel message identifies items by transaction id, not geo id, so the geo id is read from
     * the first stored item of that transaction. An opted-in item is kept; any other state is set
     * to OPTED_OUT, its prompt is cleared and it is reported cancelled.
     */
    private void handleCancelAction(GeoItem geoItem) {
        logger.info(TAG, "handleCancelAction");

        final long transactionId = geoItem.transactionId;
        repository.logger.info("GeoRepo", "findGeoIdByTransactionId -> transactionId = " + transactionId);
        final GeoLocalStore localStore = repository.localStore;
        localStore.logger.info(GeoLocalStore.TAG, "getGeoItemsByTransactionId transactionId = " + transactionId);
        final List<GeoItem> transactionItems = localStore.toGeoItems(localStore.dao.getByTransactionId(transactionId));
        final Optional<Long> forCancel;
        // When several stored items share the transaction, only the first one's geoId is used.
        if (transactionItems.isEmpty()) {
            forCancel = Optional.empty();
        } else {
            forCancel = Optional.of(Long.valueOf(transactionItems.get(0).geoId));
        }
        if (forCancel.isPresent()) {
            final long geoId = forCancel.get();
            logger.info(TAG, "handleCancelAction -> geofence to cancel is found geoId = " + geoId);

            final GeoInfo currentGeoInfo = repository.getItem(geoId).get();
            if (currentGeoInfo.state == GeoOptInState.OPTED_IN) {
                logger.info(TAG, "handleCancelAction -> unable to cancel geofence since it has already been opted-in");
            } else {
                logger.info(TAG, "handleCancelAction -> cancelling geofence...");

                repository.setState(geoId, GeoOptInState.OPTED_OUT);
                repository.setUserState(geoId, GeoPromptType.NONE);
                reporter.reportStatus(geoId, GeoStatusText.GEOFENCE_MESSAGE_CANCELED, GeoStatusText.GEOFENCE_VOICE_CANCELED);
            }
        } else {
            logger.info(TAG, "handleCancelAction -> can;t find geofence to cancel");
        }
    }

    /**
     * Only NONE, PENDING and ACTIVE move to EXPIRED, so OPTED_IN and OPTED_OUT states are kept.
     * The prompt is cleared and an expiry report is sent in every case.
     */
    private void processExpiredItem(GeoInfo geoInfo) {
        logger.info(TAG, "processExpiredItem geoId = " + geoInfo.geoId);

        if (geoInfo.state == GeoOptInState.NONE
                || geoInfo.state == GeoOptInState.PENDING
                || geoInfo.state == GeoOptInState.ACTIVE) {
            logger.info(TAG, "processExpiredItem -> set expired state");

            repository.setState(geoInfo.geoId, GeoOptInState.EXPIRED);
        }
        repository.setUserState(geoInfo.geoId, GeoPromptType.NONE);
        reporter.reportStatus(geoInfo.geoId, GeoStatusText.GEOFENCE_MESSAGE_EXPIRED, GeoStatusText.GEOFENCE_VOICE_EXPIRED);
    }

    /**
     * The comparison is inclusive, in epoch milliseconds: with an expiryTime of 5000 and a current
     * time of 5000, the item already counts as expired.
     */
    private boolean isExpired(GeoInfo geoInfo) {
        final long currentTime = System.currentTimeMillis();
        final boolean isExpired = geoInfo.expiryTime <= currentTime;

        logger.info(TAG, "isExpired = " + isExpired
                + " current time = " + DateUtils.formatDateTime(currentTime)
                + " expiry time = " + DateUtils.formatDateTime(geoInfo.expiryTime));
        return isExpired;
    }

    /**
     * The stored global policy decides the next step. Items that do not require opt-in, or any
     * item under ALWAYS, go straight to tryOptIn. PROMPT leaves the item PENDING with an OPT_IN
     * prompt for the UI. NEVER opts the item out and reports it. A stored value that does not map
     * to a policy also leaves the item PENDING.
     */
    public final void processCreateAction(GeoInfo geoInfo) {
        logger.info(TAG, "processCreateAction");

        final String storedOptInState = repository.preferences.getGeoOptInState();
        repository.logger.info("GeoRepo", "getOptInState -> optInState = " + storedOptInState);
        final Optional<GeoOptInPolicy> optInPolicy = GeoOptInMapper.fromString(storedOptInState);
        if (!optInPolicy.isPresent()) {
            logger.info(TAG, "processCreateAction -> unable to proceed, optInState is unknown");
            return;
        }
        final GeoOptInPolicy optInState = optInPolicy.get();
        logger.info(TAG, "processCreateAction -> optInState = " + optInState + " requiresOptIn = " + geoInfo.requiresOptIn);

        if (geoInfo.requiresOptIn && optInState != GeoOptInPolicy.ALWAYS) {
            switch (optInState) {
                case PROMPT:
                    repository.setUserState(geoInfo.geoId, GeoPromptType.OPT_IN);
                    return;
                case NEVER:
                    repository.setState(geoInfo.geoId, GeoOptInState.OPTED_OUT);
                    reporter.reportOptedOut(geoInfo.geoId);
                    return;
                default:
                    logger.info(TAG, "processCreateAction -> optIn setting is unknown");
                    return;
            }
        }
        // The empty consumers discard the outcome here, but failures still pass through
        // handleGeoError via tryOptIn's doOnError.
        tryOptIn(geoInfo).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    /**
     * Emits COMPLETED on the scheduler without reading or changing any state.
     */
    public final Single<Object> removeLockboxMessages() {
        logger.info(TAG, "removeLockboxMessages");

        return Single.fromCallable(this::emptyResult)
                .subscribeOn(scheduler);
    }

    private Object emptyResult() throws Exception {
        return CommonEvents.COMPLETED;
    }

    /**
     * The order matters. Old finished items are deleted first. Remaining ACTIVE and PENDING items
     * past expiry are then marked EXPIRED. Only after that are ACTIVE items re-registered, so no
     * expired zone is armed again.
     */
    private Object initialize() throws Exception {
        logger.info(TAG, "initialize");

        logger.info(TAG, "cleanup");

        // The cutoff passed to the update-time query is now minus 14 days, which is 1,209,600,000
        // ms.
        final long outdatedTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14);
        final GeoLocalStore localStore = repository.localStore;
        localStore.logger.info(GeoLocalStore.TAG, "getGeoNodesByUpdateTime updatedAt = " + DateUtils.formatDateTime(outdatedTime));
        final List<GeoInfo> outdatedItems = localStore.toGeoInfos(localStore.dao.getByUpdateTime(new Date(outdatedTime)));
        logger.info(TAG, "cleanup -> found items: " + outdatedItems.size());

        for (GeoInfo geoInfo : outdatedItems) {
            // Only the finished states OPTED_IN, OPTED_OUT and EXPIRED are deleted; NONE, PENDING
            // and ACTIVE items stay however old they are.
            if (geoInfo.state == GeoOptInState.OPTED_IN
                    || geoInfo.state == GeoOptInState.OPTED_OUT
                    || geoInfo.state == GeoOptInState.EXPIRED) {
                final long geoId = geoInfo.geoId;
                repository.logger.info("GeoRepo", "removeItem -> geoId = " + geoId);
                final GeoLocalStore itemStore = repository.localStore;
                itemStore.logger.info(GeoLocalStore.TAG, "removeGeoItem geoId = " + geoId);
                itemStore.dao.delete(geoId);
                itemStore.logger.info(GeoLocalStore.TAG, "removeGeoItem -> successfuly removed from db");
            }
        }
        logger.info(TAG, "cleanup -> completed");

        invalidateExpiredItems();

        loadActiveGeofences();
        return CommonEvents.COMPLETED;
    }

    /**
     * Both ACTIVE and PENDING items are checked, so a prompt left pending past its expiry is also
     * closed and reported.
     */
    private void invalidateExpiredItems() {

        logger.info(TAG, "invalidateExpiredItems");

        final GeoLocalStore localStore = repository.localStore;
        localStore.logger.info(GeoLocalStore.TAG, "getGeoNodesWithActiveOrPendingState");
        final List<GeoInfo> activeOrPendingItems = localStore.toGeoInfos(localStore.dao.getByStates(
                GeoStateMapper.toDbValue(GeoOptInState.ACTIVE).intValue(),
                GeoStateMapper.toDbValue(GeoOptInState.PENDING).intValue()));
        logger.info(TAG, "invalidateExpiredItems -> found active or pending items: " + activeOrPendingItems.size());

        for (GeoInfo geoInfo : activeOrPendingItems) {
            logger.info(TAG, "invalidateExpiredItems -> processing geoId = " + geoInfo.geoId + " user state = " + geoInfo.userState);

            if (isExpired(geoInfo)) {
                processExpiredItem(geoInfo);
            }
        }

    }

    /**
     * Re-arms each stored ACTIVE item that is not yet expired. Every registration is subscribed
     * separately with errors ignored, so one failure does not stop the rest.
     */
    private void loadActiveGeofences() {

        logger.info(TAG, "loadActiveGeofences");

        final GeoLocalStore localStore = repository.localStore;
        localStore.logger.info(GeoLocalStore.TAG, "getGeoNodesWithActiveState");
        final List<GeoInfo> activeItems = localStore.toGeoInfos(localStore.dao.getByState(
                GeoStateMapper.toDbValue(GeoOptInState.ACTIVE).intValue()));
        logger.info(TAG, "loadActiveGeofences -> found active geo fences: " + activeItems.size());

        for (GeoInfo geoInfo : activeItems) {
            logger.info(TAG, "loadActiveGeofences -> processing geoId = " + geoInfo.geoId);

            if (isExpired(geoInfo)) {
                logger.info(TAG, "loadActiveGeofences -> skipping expired geo fence: " + geoInfo.geoId);
                continue;
            }

            dispatchGeoItem(geoInfo).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        }

    }

    /**
     * Exposes repository.itemChanges read-only through hide(); errors themselves are published on
     * errorSubject.
     */
    public final Observable<GeoInfo> observeErrors() {
        return repository.itemChanges
                .hide();
    }

    /**
     * The answer comes from repository.hasActiveItem, evaluated on the scheduler.
     */
    public final Single<Boolean> isOptedIn() {
        return Single.fromCallable((Callable<Boolean>) repository::hasActiveItem)
                .subscribeOn(scheduler);
    }

    /**
     * The item comes from repository.findFirstGeoItem, the same lookup subscribeToErrors uses to
     * pick the item an error belongs to.
     */
    public final Single<Optional<GeoInfo>> getNextGeoItem() {
        return Single.fromCallable((Callable<Optional<GeoInfo>>) repository::findFirstGeoItem)
                .subscribeOn(scheduler);
    }

    /** getNextGeoItem, under the name the opt-in screen calls: the item whose prompt shows next. */
    public final Single<Optional<GeoInfo>> getCurrentGeoInfo() {
        return getNextGeoItem();
    }

    /**
     * A bulk opt-in error has no single item, so it is attributed to the first item the repository
     * returns. If there is none, the error is dropped.
     */
    private void subscribeToErrors(Throwable error) {
        repository.findFirstGeoItem()
                .ifPresent(geoInfo -> onGeoError(error, geoInfo));
    }

    private void onGeoError(Throwable error, GeoInfo geoInfo) {
        handleGeoError(error, geoInfo);
    }

    /**
     * Missing permissions, disabled location and unavailable Play services go to errorSubject so
     * the UI can resolve them. Any other error only clears the item's prompt, and the item's state
     * is left unchanged.
     */
    private void handleGeoError(Throwable error, GeoInfo geoInfo) {
        logger.error(TAG, "handleGeoError -> error occurred ", error);

        final boolean nonRecoverableError = error instanceof MissingGeoPermissionsException
                || error instanceof LocationDisabledException
                || error instanceof GooglePlayServicesAvailabilityException;
        if (nonRecoverableError) {
            errorSubject.onNext(error);
        } else {
            logger.error(TAG, "processExpiredItem -> non-recoverable error", error);

            repository.setUserState(geoInfo.geoId, GeoPromptType.NONE);
        }
    }

    /**
     * Loads the stored item by id on the scheduler and runs tryOptIn. A failure reaches the
     * subscriber after handleGeoError has already run.
     */
    public final Single<Object> optIn(final long geoId) {
        logger.info(TAG, "optIn geoId = " + geoId);

        return Single.just(geoId)
                .subscribeOn(scheduler)
                .map((io.reactivex.functions.Function<Long, Optional<GeoInfo>>) repository::getItem)
                .map((io.reactivex.functions.Function<Optional<GeoInfo>, GeoInfo>) Optional::get)
                .flatMap(this::tryOptIn);
    }

    /**
     * Sets the item to OPTED_OUT, sets its prompt to ALT_MESSAGE and reports the opt-out, all on
     * the scheduler.
     */
    public final Single<Object> optOut(final long geoId) {
        logger.info(TAG, "optOut geoId = " + geoId);
        return Single.fromCallable(() -> runOptOut(geoId))
                .subscribeOn(scheduler);
    }

    private Object runOptOut(long geoId) throws Exception {
        doOptOut(geoId);
        return CommonEvents.COMPLETED;
    }

    /**
     * Waits for one location from the communicator, then runs doOptIn on the scheduler inside
     * flatMap. The success hooks only log; doOnError sends failures through handleGeoError before
     * they propagate.
     */
    private Single<Object> tryOptIn(final GeoInfo geoInfo) {
        logger.info(TAG, "Trying to opt in...  geoId = " + geoInfo.geoId);

        return communicator.locationUpdates()
                .observeOn(scheduler)
                .doOnSuccess((io.reactivex.functions.Consumer<Location>) location -> onOptInLocation(location))
                .flatMap(location -> {
                    return optInAtLocationSingle(geoInfo, location);
                })
                .doOnSuccess((io.reactivex.functions.Consumer<Object>) value -> onOptInCompleted(value))
                .doOnError(error -> {
                    onOptInError(geoInfo, error);
                });
    }

    private void onOptInLocation(Location location) throws Exception {
        logger.info(TAG, "opt in -> current location obtained");
    }

    private void onOptInCompleted(Object value) throws Exception {
        logger.info(TAG, "opt in -> completed");
    }

    private void onOptInError(GeoInfo geoInfo, Throwable error) throws Exception {
        handleGeoError(error, geoInfo);
    }

    /**
     * Like tryOptIn, but it stores the ALWAYS policy and processes every item currently prompting
     * OPT_IN. Errors go through subscribeToErrors because no single item is known.
     */
    public final Single<Object> alwaysOptIn() {
        logger.info(TAG, "alwaysOptInt");
        logger.info(TAG, "Trying to opt in all...");

        return communicator.locationUpdates()
                .observeOn(scheduler)
                .doOnSuccess((io.reactivex.functions.Consumer<Location>) location -> onOptInAllLocation(location))
                .flatMap(location -> {
                    return optInAllAtLocation(location);
                })
                .doOnSuccess((io.reactivex.functions.Consumer<Object>) value -> onOptInAllCompleted(value))
                .doOnError(error -> {
                    subscribeToErrors(error);
                })
                .subscribeOn(scheduler);
    }

    private void onOptInAllLocation(Location location) throws Exception {
        logger.info(TAG, "opt in all -> current location obtained");
    }

    private void onOptInAllCompleted(Object value) throws Exception {
        logger.info(TAG, "opt in all -> completed");
    }

    /**
     * Stores the NEVER policy and opts out every item currently prompting OPT_IN.
     */
    public final Single<Object> alwaysOptOut() {
        logger.info(TAG, "alwaysOptOut");

        return Single.fromCallable(this::doOptOutAll)
                .subscribeOn(scheduler);
    }

    /**
     * Only clears the prompt; the item's state stays as it is.
     */
    public final Single<Object> notifyAltMessageClosed(final long geoId) {
        logger.info(TAG, "notifyAltMessageClosed");

        return Single.fromCallable(() -> clearUserState(geoId))
                .subscribeOn(scheduler);
    }

    /** notifyAltMessageClosed, under the name the opt-in screen calls. */
    public final Single<Object> acknowledgeAltMessage(final long geoId) {
        return notifyAltMessageClosed(geoId);
    }

    /**
     * The policy is stored before the query, so CREATE items processed later see NEVER in
     * processCreateAction and are opted out there.
     */
    private Object doOptOutAll() throws Exception {
        logger.info(TAG, "doOptOutAll");

        repository.setOptInState(GeoOptInPolicy.NEVER);

        final GeoLocalStore localStore = repository.localStore;
        localStore.logger.info(GeoLocalStore.TAG, "getGeoNodesWithUserOptInState");
        final List<GeoInfo> itemsToProcess = localStore.toGeoInfos(localStore.dao.getByUserState(
                GeoUserStateMapper.toDbValue(GeoPromptType.OPT_IN).intValue()));
        for (GeoInfo geoInfo : itemsToProcess) {
            logger.info(TAG, "doOptOutAll -> processing geoItem geoId = " + geoInfo.geoId + " userState = " + geoInfo.userState);
            doOptOut(geoInfo.geoId);
        }
        return CommonEvents.COMPLETED;
    }

    private Object clearUserState(long geoId) throws Exception {
        repository.setUserState(geoId, GeoPromptType.NONE);
        return CommonEvents.COMPLETED;
    }

    private Object optInAtLocation(GeoInfo geoInfo, Location location) throws Exception {
        doOptIn(geoInfo, location);
        return CommonEvents.COMPLETED;
    }

    /**
     * Wrapping in fromCallable defers doOptIn until flatMap subscribes, which happens on the
     * scheduler thread that observeOn selected.
     */
    private SingleSource<Object> optInAtLocationSingle(GeoInfo geoInfo, Location location) throws Exception {
        return Single.fromCallable(() -> optInAtLocation(geoInfo, location));
    }

    private Single<Object> optInAllAtLocation(Location location) {
        return Single.fromCallable(() -> doOptInAll(location));
    }

    private Object doOptInAll(Location location) throws Exception {
        logger.info(TAG, "doOptInAll");

        repository.setOptInState(GeoOptInPolicy.ALWAYS);

        // The items prompting OPT_IN are read once, so each is processed a single time.
        final GeoLocalStore localStore = repository.localStore;
        localStore.logger.info(GeoLocalStore.TAG, "getGeoNodesWithUserOptInState");
        final List<GeoInfo> itemsToProcess = localStore.toGeoInfos(localStore.dao.getByUserState(
                GeoUserStateMapper.toDbValue(GeoPromptType.OPT_IN).intValue()));
        for (GeoInfo geoInfo : itemsToProcess) {
            logger.info(TAG, "doOptInAll -> processing geoItem geoId = " + geoInfo.geoId + " userState = " + geoInfo.userState);
            // An item whose mapped userState is not OPT_IN is skipped.
            final boolean userRegistered = geoInfo.userState == GeoPromptType.OPT_IN;
            if (userRegistered) {
                doOptIn(geoInfo, location);
            }
        }
        return CommonEvents.COMPLETED;
    }

    /**
     * When the item requires it, a location report is sent first, with the same resource code in
     * both status fields and the same text in both message fields; a null location yields the
     * "could not be determined" text. The device counts as inside when Location.distanceTo, in
     * metres, is at most the radius, inclusive: with a radius of 100, a distance of 100 counts as
     * inside and is delivered now. Otherwise the item becomes ACTIVE, which routeGeoItem arms a
     * geofence for, its prompt becomes ALT_MESSAGE, and its creation is reported.
     */
    private void doOptIn(GeoInfo geoInfo, Location location) {
        logger.info(TAG, "doOptIn");

        if (geoInfo.requiresLocation) {
            final GeoReportSender reportSender = reporter;
            final long reportedGeoId = geoInfo.geoId;
            reportSender.logger.info("GeoReportSender", "reportLocationSent geoId = " + reportedGeoId);
            final int statusCode = reportSender.context.getResources().getInteger(GeoStatusText.USER_LOCATION_SENT.resourceId);
            final String statusText;
            if (location == null) {
                statusText = reportSender.context.getString(R.string.direct_location_could_not_be_determined);
            } else {
                statusText = reportSender.context.getString(R.string.direct_location_sent_to_server) + " Lat: "
                        + location.getLatitude() + ", Long: " + location.getLongitude();
            }
            reportSender.sendReport(reportedGeoId, statusCode, statusCode, statusText, statusText);
        }
        final long geoId = geoInfo.geoId;
        final Location geoLocation;
        {
            // A Location built from the zone centre lets distanceTo measure against the device
            // location; the provider string is only a label.
            geoLocation = new Location("geoInfo");
            geoLocation.setLatitude(geoInfo.geoShape.latitude);
            geoLocation.setLongitude(geoInfo.geoShape.longitude);
        }
        boolean isInsideGeoZone = geoLocation.distanceTo(location) <= geoInfo.geoShape.radius;
        logger.info(TAG, "doOptIn -> isInsideGeoZone = " + isInsideGeoZone + " "
                + "current location: "
                + "lat = " + location.getLatitude() + " "
                + "lng = " + location.getLongitude() + " "
                + "geoZone : "
                + "lat = " + geoInfo.geoShape.latitude + " "
                + "lng = " + geoInfo.geoShape.longitude + " "
                + "radius = " + geoInfo.geoShape.radius);

        if (isInsideGeoZone) {
            pushGeoItems(geoId);
        } else {
            repository.setState(geoId, GeoOptInState.ACTIVE);
            repository.setUserState(geoId, GeoPromptType.ALT_MESSAGE);
            reporter.reportStatus(geoId, GeoStatusText.GEOFENCE_MESSAGE_CREATED, GeoStatusText.GEOFENCE_VOICE_CREATED);
        }
    }

    /**
     * The item is marked OPTED_IN and its prompt cleared before delivery. Every stored item
     * sharing this geo id is then pushed, so one trigger can deliver several.
     */
    private void pushGeoItems(long geoId) {

        logger.info(TAG, "pushGeoItems geoId = " + geoId);

        repository.setState(geoId, GeoOptInState.OPTED_IN);
        repository.setUserState(geoId, GeoPromptType.NONE);

        final List<GeoItem> items = repository.getItems(geoId);
        for (GeoItem geoItem : items) {
            pushGeoItem(geoItem);
        }
    }

    private void pushGeoItem(GeoItem geoItem) {
        logger.info(TAG, "pushGeoItem geoItem = " + geoItem);

        // fold sends String content to messageSubject and GeoCallInfo content to zoneSubject.
        geoItem.item.fold(messageSubject::onNext, zoneSubject::onNext);
    }

    /**
     * Unlike a cancellation, which clears the prompt, opting out sets ALT_MESSAGE so the UI can
     * show the alternative message; notifyAltMessageClosed clears it later.
     */
    private void doOptOut(final long geoId) {
        logger.info(TAG, "doOptOut -> geoId = " + geoId);
        repository.setState(geoId, GeoOptInState.OPTED_OUT);
        repository.setUserState(geoId, GeoPromptType.ALT_MESSAGE);
        reporter.reportOptedOut(geoId);
    }

}
