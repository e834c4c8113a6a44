/*
 * Drives a stepwise geo dialog flow, deciding when the geo dialog may appear and which step it
 * shows. The constructor wires four reactive subscriptions: location errors move the step state
 * and flag a pending pass; screen, call, GSM and error changes recompute busySubject through an
 * opt-in check; screen or state changes run the pending pass over stored pending geo nodes; and
 * geo infos carrying a user state fire a call sound event. The step lives in stateSubject and
 * advances through transitionOrder via nextState and resolveState, which skip steps whose
 * condition already holds. pendingProcessing is set by the error handler and cleared by
 * processPendingItems.
 */
package com.framework.ui.geo;

import android.app.Application;

import com.framework.core.call.CallManager;
import com.framework.core.call.TelephonyController;
import com.framework.core.call.state.CallState;
import com.framework.core.call.model.GsmState;
import com.framework.core.function.Pair;
import com.framework.core.common.functional.Optional;
import com.framework.core.geo.GeoPermissions;
import com.framework.core.geo.exception.GooglePlayServicesAvailabilityException;
import com.framework.core.geo.exception.LocationDisabledException;
import com.framework.core.geo.exception.MissingGeoPermissionsException;
import com.framework.core.geo.model.GeoInfo;
import com.framework.core.geo.repo.GeoLocalStore;
import com.framework.core.geo.repo.GeoStateMapper;
import com.framework.core.geo.state.GeoOptInState;
import com.framework.core.geo.state.GeoPromptType;
import com.framework.core.logging.Logger;
import com.framework.ui.call.CallSoundPlayer;
import com.framework.ui.common.tracking.ActivityTracker;
import com.framework.ui.screen.ScreenPriority;
import com.framework.ui.screen.ScreenType;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Arrays;
import java.util.List;

/**
 * Supplies GeoController with its two subjects and the step logic it reads them through.
 */
public final class GeoManager extends GeoController {
    /** At which order to show the dialogs. */
    private final List<GeoState2> transitionOrder = Arrays.asList(
            GeoState2.GEO_MESSAGE, GeoState2.LOCATION_SETTINGS_EXPLANATION, GeoState2.LOCATION_SETTINGS,
            GeoState2.PERMISSIONS_EXPLANATION, GeoState2.PERMISSIONS
    );
    /**
     * Starts false and then carries each result of awaitGeoCheck, so it reflects the latest inputs
     * only.
     */
    public final BehaviorSubject<Boolean> busySubject = BehaviorSubject.createDefault(false);
    /** Holds the current state. */
    final BehaviorSubject<GeoState2> stateSubject = BehaviorSubject.createDefault(GeoState2.GEO_MESSAGE);

    /** Order of screens, used to decide which dialog is shown over another. */
    private final ScreenPriority screenOrder = new ScreenPriority();

    private final Logger logger;
    /**
     * Set on every location error and cleared only after a pending pass that ran with location,
     * permissions and Play services all available.
     */
    private boolean pendingProcessing = false;

    // geoStatus, the checks each step asks, is GeoController's.

    public GeoManager(final Application app,
                      final ActivityTracker activityTracker,
                      final com.framework.core.geo.GeoManager geoManager,
                      final CallManager callManager,
                      final TelephonyController telephonyController,
                      final GeoPermissions geoStatus,
                      final CallSoundPlayer callSoundPlayer,
                      final Logger logger,
                      final Scheduler scheduler) {

        // Must be assigned before the subscriptions below, whose callbacks read it through
        // resolveState and processPendingItems.
        this.geoStatus = geoStatus;
        this.logger = logger;
        // If some location error happens, find out what to do
        geoManager.errorSubject
                .hide()
                .observeOn(scheduler)
                .withLatestFrom(stateSubject, Pair::new) // Pair the error with the current state
                .subscribe(pair -> handleGeoMessage(app, pair));

        // When to show the dialog
        Observable.combineLatest(
                activityTracker.currentScreen
                        .hide()
                        .startWith(Optional.empty())
                        .filter(GeoManager::isNoGeoDialog), // When geo dialog is not on screen
                callManager.callStateSubject.hide(),
                telephonyController.gsmStateStream.hide(),
                geoManager.observeErrors()
                        .map(Optional::of)
                        .startWith(Optional.empty()),
                geoManager.errorSubject
                        .hide()
                        .map(Optional::of)
                        .startWith(Optional.empty()),
                this::canShowGeoDialog
        ).observeOn(scheduler)
                .switchMap(geoInfoVisible -> awaitGeoCheck(geoManager, logger, geoInfoVisible))
                .observeOn(scheduler)
                .subscribe(busySubject::onNext, err -> logStateError(logger, err));

        // Process pending items when the screen or the state changes
        Observable.combineLatest(
                activityTracker.currentScreen.hide(),
                stateSubject,
                Pair::new
        ).subscribe(pair -> processPendingItems(geoManager, pair));

        // React to geo infos that carry a state
        geoManager.observeErrors()
                .filter(GeoManager::hasGeoState)
                .subscribe(geoInfo -> dismissCall(callSoundPlayer, geoInfo));
    }

    /**
     * Runs with the state current when the error arrived; the error is pair.first and that state
     * is pair.second.
     */
    private void handleGeoMessage(Application app, Pair pair) throws Exception {
        // Set before any state check, so an error in any step still schedules a pending pass.
        pendingProcessing = true;
        // When permissions are missing or location is disabled, go to the location steps
        if (pair.second == GeoState2.GEO_MESSAGE) {
            if (pair.first instanceof MissingGeoPermissionsException || pair.first instanceof LocationDisabledException) {
                // resolveState may skip further: with location already on but permissions missing,
                // LOCATION_SETTINGS_EXPLANATION and LOCATION_SETTINGS are skipped and
                // PERMISSIONS_EXPLANATION is set.
                setState(resolveState(GeoState2.LOCATION_SETTINGS_EXPLANATION));
                return;
            }
            if (pair.first instanceof GooglePlayServicesAvailabilityException) {
                // Let Google Play services handle a non-zero availability status
                com.google.android.gms.common.GoogleApiAvailability googleApiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
                int status = googleApiAvailability.isGooglePlayServicesAvailable(app);
                // A zero status gets no notification.
                if (status != 0) {
                    googleApiAvailability.showErrorNotification(app, status);
                }
            }
        }
    }

    /**
     * Called through switchMap, so a new input cancels an opt-in check still in flight and only
     * the newest result reaches busySubject.
     */
    private ObservableSource<Boolean> awaitGeoCheck(final com.framework.core.geo.GeoManager geoManager,
                            final Logger logger,
                            Boolean geoInfoVisible) throws Exception {
        Single<Boolean> geoCheck;
        if (geoInfoVisible) {
            // Reads the current step once; a later state change alone does not re-run this check.
            geoCheck = stateSubject
                    .firstOrError()
                    .flatMap(state -> checkGeoInfo(geoManager, logger, state));
        } else {
            // Without the dialog being allowed, busySubject gets false at once.
            geoCheck = Single.just(false);
        }
        return geoCheck.toObservable();
    }

    /**
     * Error handler of the show-dialog stream; under RxJava rules that stream stops after this
     * call.
     */
    private void logStateError(Logger logger, Throwable err) throws Exception {
        logger.error(getClass().getSimpleName(), "Error deciding state", err);
    }

    /**
     * The pair is ignored; the combined stream only serves as a trigger, and it emits nothing
     * until currentScreen has emitted once.
     */
    private void processPendingItems(com.framework.core.geo.GeoManager geoManager, Pair pair) throws Exception {
        if (pendingProcessing && geoStatus.isLocationEnabled() && geoStatus.hasLocationPermissions() && geoStatus.isPlayServicesAvailable()) {
            geoManager.logger.info("GeoManager", "processPendingItems");
            GeoLocalStore localStore = geoManager.repository.localStore;
            localStore.logger.info(GeoLocalStore.TAG, "getGeoNodesWithPendingState");
            // Loads every stored node whose state equals the PENDING database value and acts only
            // on those whose userState is NONE.
            for (GeoInfo geoInfo : localStore.toGeoInfos(localStore.dao.findByState(
                    GeoStateMapper.toDbValue(GeoOptInState.PENDING).intValue()))) {
                if (geoInfo.userState == GeoPromptType.NONE) {
                    geoManager.processCreateAction(geoInfo);
                }
            }
            // Cleared only after the loop finishes, so if processCreateAction throws, the flag
            // stays set.
            pendingProcessing = false;
        }
    }

    private static boolean hasGeoState(GeoInfo geoInfo) throws Exception {
        return geoInfo.userState != GeoPromptType.NONE;
    }

    private static void dismissCall(CallSoundPlayer callSoundPlayer, GeoInfo geoInfo) throws Exception {
        // The geo info is not read; every emission that passes hasGeoState sends one event.
        callSoundPlayer.sendEvent();
    }

    @Override
    final BehaviorSubject<Boolean> busySubject() {
        return busySubject;
    }

    @Override
    final BehaviorSubject<GeoState2> stateSubject() {
        return stateSubject;
    }

    /**
     * Each emission also re-triggers processPendingItems through its combined stream.
     */
    final void setState(GeoState2 state) {
        stateSubject.onNext(state);
    }

    /**
     * Example: from LOCATION_SETTINGS with location on, nextState gives PERMISSIONS_EXPLANATION;
     * with permissions granted resolveState moves on through PERMISSIONS and wraps to GEO_MESSAGE.
     */
    public final void updateState() {
        // If location is enabled, move on to the next available state, otherwise start over

        if (geoStatus.isLocationEnabled()) {
            setState(resolveState(nextState(stateSubject.getValue())));
        } else {
            setState(firstState());
        }
    }

    /** Starting from the given state, skips the states that are already satisfied. */
    final GeoState2 resolveState(GeoState2 current) {
        GeoState2 next = current;
        loop:
        while (true) {
            // Each skip advances one step around a cycle that contains GEO_MESSAGE, and that case
            // always stops, so the loop ends after at most four skips.
            switch (next) {
                case GEO_MESSAGE:
                    break loop;
                case PERMISSIONS_EXPLANATION:
                case PERMISSIONS:
                    if (geoStatus.hasLocationPermissions()) {
                        next = nextState(next);
                    } else {
                        break loop;
                    }
                    break;
                case LOCATION_SETTINGS_EXPLANATION:
                case LOCATION_SETTINGS:
                    if (geoStatus.isLocationEnabled()) {
                        next = nextState(next);
                    } else {
                        break loop;
                    }
                    break;
                default:
                    logger.debug(getClass().getSimpleName(), "Unreachable situation. Unknown state " + next);
                    // Any constant without a case here resets the flow to its first step instead
                    // of looping.
                    return firstState();
            }
        }
        return next;
    }

    final GeoState2 nextState(GeoState2 current) {
        int index = transitionOrder.indexOf(current);
        int adjustIndex = index + 1;
        // A state missing from transitionOrder restarts at index 0.
        if (index < 0) {
            logger.debug(getClass().getSimpleName(), "Unreachable situation. State is not found in transition order: " + index);
            adjustIndex = 0;
        }
        // The modulo wraps the last step back to the first: PERMISSIONS at index 4 gives 5 % 5 =
        // 0, GEO_MESSAGE.
        return transitionOrder.get(adjustIndex % transitionOrder.size());
    }

    final GeoState2 firstState() {
        return transitionOrder.get(0);
    }

    /**
     * An empty Optional counts as no geo dialog, so the startWith(Optional.empty()) seed passes
     * the filter and combineLatest can emit before any screen is reported.
     */
    private static boolean isNoGeoDialog(Optional<ScreenType> screenTypeOptional) throws Exception {
        return screenTypeOptional
                .map(GeoManager::notGeoDialog)
                .orElse(true);
    }

    private static Boolean notGeoDialog(ScreenType screenType) {
        return screenType != ScreenType.GEO_DIALOG;
    }

    /**
     * The two error Optionals are not read; they are inputs so that each error emission re-runs
     * this check with the other latest values.
     */
    private Boolean canShowGeoDialog(Optional<ScreenType> screenTypeOptional,
                                     CallState callState,
                                     GsmState gsmState,
                                     Optional<GeoInfo> visibleGeoInfoOptional,
                                     Optional<Throwable> throwableOptional) throws Exception {
        // An empty screen Optional allows the dialog when the call is INACTIVE and GSM is
        // GSM_IDLE.
        return callState == CallState.INACTIVE
                && gsmState == GsmState.GSM_IDLE
                && screenTypeOptional
                .map(this::isBeforeGeoDialog)
                .orElse(true);
    }

    /** True when the geo dialog comes earlier in the screen order than the given screen. */
    private Boolean isBeforeGeoDialog(ScreenType screenType) {
        ScreenPriority screenOrder = this.screenOrder;
        ScreenType geoDialog = ScreenType.GEO_DIALOG;
        // Equal indexes give false, so the dialog is not shown over a screen with the same rank.
        return screenOrder.order.indexOf(geoDialog) < screenOrder.order.indexOf(screenType);
    }

    private SingleSource checkGeoInfo(final com.framework.core.geo.GeoManager geoManager, final Logger logger, final GeoState2 state) throws Exception {
        // Only the GEO_MESSAGE step asks the opt-in status; any later step already belongs to the
        // running flow and yields true.
        if (state == GeoState2.GEO_MESSAGE) {
            // Errors are logged first and then turned into false, so a failed check never ends the
            // outer stream.
            return geoManager.isOptedIn()
                    .doOnError(errHere -> logGeoInfoError(logger, errHere))
                    .onErrorReturn(GeoManager::ignoreGeoError);
        } else {
            return Single.just(true);
        }
    }

    /** Treats any error as a negative result. */
    private static Boolean ignoreGeoError(Throwable err) throws Exception {
        return false;
    }

    private void logGeoInfoError(Logger logger, Throwable errHere1) throws Exception {
        logger.error(getClass().getSimpleName(), "Error checking geoInfo", errHere1);
    }
}
