/*
 * Drives a geofence prompt screen through RxJava streams that feed three LiveData outputs: the
 * dialog state to show, one-shot actions such as closing, and one-shot text messages. Each pass
 * starts at finishSubject. It reads the controller's current location-flow step once and turns it
 * into an Optional dialog state: a fixed permission or settings dialog, or one built from the
 * current GeoInfo. An empty result closes the screen. Clicks from the DialogEvents streams reset
 * the shown state, move the controller to another step or call the geo manager, and each item
 * reaching the end of the merged click stream starts a new pass. An opt-in dialog also arms a
 * countdown to the geofence expiry; when it fires, it posts an expiry message and starts a new
 * pass.
 */
package com.framework.ui.geo;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.common.CommonEvents;
import com.framework.core.common.functional.Optional;
import com.framework.core.function.Predicate;
import com.framework.core.geo.GeoPermissions;
import com.framework.core.geo.model.GeoInfo;
import com.framework.core.logging.Logger;
import com.framework.core.session.ConfigRepository;
import com.framework.core.util.Booleans;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.UiModule;
import com.framework.ui.call.CallUtils;
import com.framework.ui.common.action.Action;
import com.framework.ui.common.action.CloseCommand;
import com.obmerex.nmdirect.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Scheduler;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

public class GeofenceViewModel extends BaseViewModel {
    /**
     * One-shot actions for the view; in this class only requestClose writes here, always with a
     * CloseCommand.
     */
    final MutableLiveData<OneShotData<Action>> actions = new MutableLiveData<>();
    /**
     * Written only from stateSubject after its 300 ms debounce, so the view sees only the last
     * state of a quick burst.
     */
    final MutableLiveData<GeoState> state = new MutableLiveData<>();
    /**
     * Posted only when the opt-in countdown runs out.
     */
    final MutableLiveData<OneShotData<String>> messages = new MutableLiveData<>();

    /**
     * Each item starts a fresh dialog lookup; the switchMap in the constructor drops a lookup
     * still in flight when a new item arrives.
     */
    private final PublishSubject<Object> finishSubject = PublishSubject.create();
    /**
     * Milliseconds until the opt-in expires. It starts at 0, and any value of 0 or less cancels
     * the running timer without starting another.
     */
    private final BehaviorSubject<Long> countdownSubject = BehaviorSubject.createDefault(0L);
    /**
     * Click streams from the dialogs; each is merged into the single events pipeline built in the
     * constructor.
     */
    final DialogEvents<GeoInfo> alternativeMessageClicks = new DialogEvents<>();
    final DialogEvents<GeoInfo> optInClicks = new DialogEvents<>();
    final DialogEvents<GeoInfo> optOutClicks = new DialogEvents<>();
    final DialogEvents<GeoInfo> alwaysOptInClicks = new DialogEvents<>();
    final DialogEvents<GeoInfo> alwaysOptOutClicks = new DialogEvents<>();
    final DialogEvents<Object> retryRequests = new DialogEvents<>();
    final DialogEvents<Object> permissionGrants = new DialogEvents<>();

    final DialogEvents<Object> permissionEvents = new DialogEvents<>();
    final DialogEvents<Object> settingsEvents = new DialogEvents<>();
    final DialogEvents<Object> ignoreEvents = new DialogEvents<>();
    final DialogEvents<Object> continueEvents = new DialogEvents<>();

    /**
     * Raw, undebounced dialog states; resetState and publishState write here.
     */
    private final PublishSubject<GeoState> stateSubject = PublishSubject.create();

    private final GeoController geoController;
    final com.framework.core.geo.GeoManager geoInfoManager;
    private final ConfigRepository prefs;
    private final CallUtils dialogLauncher;
    private final Logger logger;

    /**
     * Order matters: stateSubject is a PublishSubject, so it must be subscribed before the first
     * LoadingState is pushed or that item is lost, and terminate runs last so the first lookup
     * sees every subscription in place.
     */
    private GeofenceViewModel(final Application application, GeoController geoController,
                              com.framework.core.geo.GeoManager geoInfoManager, ConfigRepository prefs,
                              CallUtils dialogLauncher, Logger logger,
                              final Scheduler scheduler) {
        super(application);
        this.geoController = geoController;
        this.geoInfoManager = geoInfoManager;
        this.prefs = prefs;
        this.dialogLauncher = dialogLauncher;
        this.logger = logger;

        // Debounce keeps a state only if no other follows within 300 ms, so a LoadingState from
        // resetState followed 100 ms later by an OptInState reaches the LiveData as the OptInState
        // alone; retry resubscribes after an error so later states still arrive.
        addDisposable(stateSubject
                .debounce(300L, TimeUnit.MILLISECONDS)
                .observeOn(scheduler)
                .doOnError(error -> logShowDialogError(logger, error))
                .retry()
                .subscribe(this.state::setValue));

        // Placeholder shown until the first dialog is determined.
        stateSubject.onNext(new GeoState.LoadingState());

        // Each busy value that passes Booleans::negate posts a close command.
        addDisposable(geoController.busySubject().hide().filter((io.reactivex.functions.Predicate<Boolean>) Booleans::negate)
                .subscribe(this::onLocationEnabled));

        // Only the first step is examined: if the flow starts at LOCATION_SETTINGS, the controller
        // is asked to update its state.
        addDisposable(geoController.stateSubject().firstOrError()
            .subscribe(step -> handleLocationSettingsState(geoController, step)));

        // Resolves the current step once at start-up, before the first dialog lookup runs.
        geoController.setState(geoController.resolveState(geoController.stateSubject().getValue()));

        // Errors become an empty Optional both inside the switchMap and after it, and showDialog
        // closes on empty, so a failed lookup closes the screen rather than ending the stream.
        addDisposable(finishSubject
                .switchMap(value -> Observable.wrap(observeDialogState(geoController, logger, scheduler, value))
                        .doOnError(error -> logDialogError(logger, error))
                        .onErrorReturn(error -> defaultDialogOnError(error)))
                .observeOn(scheduler)
                .doOnNext(result -> logDialog(logger, result))
                .doOnError(error -> logDialogError(logger, error))
                .onErrorReturn(error -> defaultDialogOnError(error))
                .subscribe(result -> showDialog(result)));

        // Each click stream runs its local handlers first: mostly resetState, plus resetCountdown
        // for the opt choices. It then either calls the geo manager or moves the controller's
        // step. Manager results are mapped to a common event so all streams merge into one
        // Observable, and every item that reaches onCloseRequest calls terminate, which starts the
        // next dialog lookup.
        Observable events = alternativeMessageClicks
                .doOnNext(this::onAlternativeMessageClick)
                .switchMap(this::alternativeMessage).map((Function<Object, Object>) CommonEvents::asEvent)
                .doOnError(error -> logAlternativeMessageError(error))
                .mergeWith(optInClicks
                        .doOnNext(this::onOptInClick)
                        .doOnNext(this::onOptInFinished)
                        .switchMap(this::optIn).map((Function<Object, Object>) CommonEvents::asEvent)
                        .doOnError(error -> logOptInError(error))
                ).mergeWith(optOutClicks
                        .doOnNext(this::onOptOutClick)
                        .doOnNext(this::onOptOutFinished)
                        .switchMap(this::optOut).map((Function<Object, Object>) CommonEvents::asEvent)
                        .doOnError(error -> logOptOutError(error))
                ).mergeWith(alwaysOptInClicks
                        .doOnNext(this::onAlwaysOptInClick)
                        .doOnNext(this::onAlwaysOptInFinished)
                        .switchMap(this::alwaysOptIn).map((Function<Object, Object>) CommonEvents::asEvent)
                        .doOnError(error -> logAlwaysOptInError(error))
                ).mergeWith(alwaysOptOutClicks
                        .doOnNext(this::onAlwaysOptOutClick)
                        .doOnNext(this::onAlwaysOptOutFinished)
                        .switchMap(this::alwaysOptOut).map((Function<Object, Object>) CommonEvents::asEvent)
                        .doOnError(error -> logAlwaysOptOutError(error))
                        .doOnNext(this::logAlwaysOptOutClick)
                ).mergeWith(
                        retryRequests
                                .doOnNext(this::onSettingsDismissed)
                                .doOnNext(this::onLocationSettingsRequested)
                ).mergeWith(
                        permissionGrants
                                .doOnNext(this::onPermissionsDenied)
                                .doOnNext(this::onPermissionsGranted)
                ).mergeWith(permissionEvents
                        .doOnNext(this::onDialogCancelled)
                        .doOnNext(arg -> handleLocationPermissionClick(geoController, arg))
                ).mergeWith(settingsEvents
                        .doOnNext(this::onRetryRequested)
                        .doOnNext(arg -> handleLocationSettingsClick(geoController, arg))
                ).mergeWith(ignoreEvents
                        .doOnNext(this::onAlwaysOptInRequested)
                        .doOnNext(arg -> retryState(geoController, arg))
                ).mergeWith(continueEvents
                        .doOnNext(this::onPausedDialog)
                        .doOnNext(arg -> openLocationSettings(geoController, arg))
                ).observeOn(scheduler)
                .doOnNext(this::onCloseRequest);

        // terminate() runs when the click stream fails or completes
        io.reactivex.functions.Action onTerminate = this::terminate;
        // doOnTerminate sits before retry, so an error first runs terminate (a new dialog lookup)
        // and then the stream is resubscribed.
        addDisposable(events
                .doOnTerminate(onTerminate)
                .retry().subscribe());

        // switchMap replaces the running timer with each new value, so resetCountdown (0) cancels
        // it and a new opt-in duration restarts it.
        addDisposable(countdownSubject
                .switchMap(GeofenceViewModel::timerFor)
                .observeOn(scheduler)
                .subscribe(this::onCountdownExpired)
        );
        terminate();
    }

    /**
     * Takes its dependencies from the UiModule and SwnDirect singletons and delivers results on
     * the Android main thread.
     */
    public GeofenceViewModel(Application app) {
        this(app, UiModule.getInstance().geo, SwnDirect.getInstance().geoManager,
                SwnDirect.getInstance().sessionManager, SwnDirect.getInstance().callManager,
                SwnDirect.getInstance().preferences, AndroidSchedulers.mainThread());
    }

    private void logShowDialogError(Logger logger, Throwable e) throws Exception {
        logger.error(getClass().getSimpleName(), "Error show dialog", e);
    }

    /**
     * The value is ignored; reaching here only means it passed the busy filter.
     */
    private void onLocationEnabled(Boolean t) throws Exception {
        requestClose();
    }

    private static void handleLocationSettingsState(GeoController geoController, LocationSettingsFlowState step) throws Exception {
        if (step == LocationSettingsFlowState.LOCATION_SETTINGS) {
            geoController.updateState();
        }
    }

    /**
     * Reads the controller's step once, logs it and switches to the dialog source for that step.
     */
    private ObservableSource<Optional> observeDialogState(GeoController geoController, final Logger logger, Scheduler scheduler, Object value) throws Exception {
        return geoController.stateSubject()
                .firstOrError()
                .doOnSuccess(state -> logDialogState(logger, state)).toObservable()
                .switchMap(s -> dialogForState(geoController, scheduler, s));
    }

    private void logDialogState(Logger logger, LocationSettingsFlowState state) throws Exception {
        logger.info(getClass().getSimpleName(), "dialogModelState = " + state);
    }

    private void logDialog(Logger logger, Optional result) throws Exception {
        logger.info(getClass().getSimpleName(), "Dialog = " + result);
    }

    private void logDialogError(Logger logger, Throwable e) throws Exception {
        logger.error(getClass().getSimpleName(), "Error determining dialog", e);
    }

    /**
     * Any lookup error yields an empty Optional, which showDialog treats as nothing to show.
     */
    private static Optional defaultDialogOnError(Throwable e) throws Exception {
        return Optional.empty();
    }

    /**
     * A present value is published as the next dialog state; an empty one posts a close command.
     */
    private void showDialog(Optional po) throws Exception {
        po.ifPresentOrElse(this::publishState, this::requestClose);
    }

    private void onCloseRequest(Object t) throws Exception {
        terminate();
    }

    /**
     * Emits once after period milliseconds, e.g. 30000 gives a single tick 30 s later; 0 or less
     * completes at once, so no expiry fires.
     */
    private static ObservableSource<Long> timerFor(Long period) throws Exception {
        if (period > 0L) {
            return Observable.timer(period, TimeUnit.MILLISECONDS);
        }
        return Observable.empty();
    }

    /**
     * The timer value is ignored; the expiry message is posted before terminate resets the state
     * and looks up the next dialog.
     */
    private void onCountdownExpired(Long t) throws Exception {
        this.messages.setValue(OneShotData.of(applicationContext.getString(R.string.direct_geofence_message_expired)));
        terminate();
    }

    private void requestClose() {
        final CloseCommand closeCommand = new CloseCommand();
        actions.setValue(OneShotData.of(closeCommand));
    }

    private void onAlternativeMessageClick(GeoInfo params) throws Exception {
        resetState();
    }

    private void logAlternativeMessageError(Throwable e) throws Exception {
        logger.error(getClass().getSimpleName(), "Error process alternative message click", e);
    }

    private void onOptInClick(GeoInfo params) throws Exception {
        resetState();
    }

    /**
     * Stops the expiry timer before the opt-in request is sent, so it cannot fire while the
     * request is in flight.
     */
    private void onOptInFinished(GeoInfo params) throws Exception {
        resetCountdown();
    }

    /**
     * Each item this request emits reaches onCloseRequest and starts a new dialog lookup.
     */
    private ObservableSource<Object> optIn(GeoInfo params) throws Exception {
        return this.geoInfoManager.optIn(params.geoId).toObservable();
    }

    private void logOptInError(Throwable e) throws Exception {
        logger.error(getClass().getSimpleName(), "Error process optIn click", e);
    }

    private void onOptOutClick(GeoInfo params) throws Exception {
        resetState();
    }

    private void onOptOutFinished(GeoInfo params) throws Exception {
        resetCountdown();
    }

    private ObservableSource<Object> optOut(GeoInfo params) throws Exception {
        return geoInfoManager.optOut(params.geoId).toObservable();
    }

    private void logOptOutError(Throwable e) throws Exception {
        logger.error(getClass().getSimpleName(), "Error process optOut click", e);
    }

    private void onAlwaysOptInClick(GeoInfo params) throws Exception {
        resetState();
    }

    private void onAlwaysOptInFinished(GeoInfo params) throws Exception {
        resetCountdown();
    }

    /**
     * Applies without a specific geofence; the clicked GeoInfo is ignored.
     */
    private ObservableSource<Object> alwaysOptIn(GeoInfo params) throws Exception {
        return geoInfoManager.alwaysOptIn().toObservable();
    }

    private void logAlwaysOptInError(Throwable e) throws Exception {
        logger.error(getClass().getSimpleName(), "Error process alwaysOptIn click", e);
    }

    private void onAlwaysOptOutClick(GeoInfo params) throws Exception {
        resetState();
    }

    private void onAlwaysOptOutFinished(GeoInfo params) throws Exception {
        resetCountdown();
    }

    private ObservableSource<Object> alwaysOptOut(GeoInfo params) throws Exception {
        return geoInfoManager.alwaysOptOut().toObservable();
    }

    private void logAlwaysOptOutError(Throwable e) throws Exception {
        logger.error(getClass().getSimpleName(), "Error process alwaysOptOut click", e);
    }

    private void logAlwaysOptOutClick(Object v) throws Exception {
        logger.info(getClass().getSimpleName(), "handleAlwaysOptOutClick");
    }

    private void onSettingsDismissed(Object v) throws Exception {
        resetState();
    }

    /**
     * Advances the controller one step; with permissions the next step goes through resolveState,
     * otherwise it is set as is.
     */
    private void onLocationSettingsRequested(Object v) throws Exception {
        GeoState2 current = geoController.stateSubject().getValue();
        LocationSettingsFlowState next = geoController.nextState(current);

        if (geoController.geoStatus.hasPermissions()) {
            geoController.setState(geoController.resolveState(next));
        } else {
            geoController.setState(next);
        }
    }

    private void onPermissionsDenied(Object v) throws Exception {
        resetState();
    }

    /**
     * Restarts the flow from its first step; runs right after onPermissionsDenied has reset the
     * shown state.
     */
    private void onPermissionsGranted(Object v) throws Exception {
        geoController.setState(geoController.firstState());
    }

    private void onDialogCancelled(Object v) throws Exception {
        resetState();
    }

    private void onRetryRequested(Object v) throws Exception {
        resetState();
    }

    private void onAlwaysOptInRequested(Object v) throws Exception {
        resetState();
    }

    private void onPausedDialog(Object v) throws Exception {
        resetState();
    }

    private static void openLocationSettings(GeoController geoController, Object v) throws Exception {
        geoController.updateState();
    }

    private static void retryState(GeoController geoController, Object v) throws Exception {
        geoController.setState(geoController.firstState());
    }

    /**
     * Works like onLocationSettingsRequested, except the location-enabled check decides whether
     * the next step is resolved.
     */
    private static void handleLocationSettingsClick(GeoController geoController, Object v) throws Exception {
        GeoState2 current = geoController.stateSubject().getValue();
        LocationSettingsFlowState next = geoController.nextState(current);

        if (geoController.geoStatus.isLocationEnabled()) {
            geoController.setState(geoController.resolveState(next));
        } else {
            geoController.setState(next);
        }
    }

    /**
     * With permissions the flow advances and resolves the next step; without them it goes back to
     * the first step.
     */
    private static void handleLocationPermissionClick(GeoController geoController, Object v) throws Exception {
        if (geoController.geoStatus.hasPermissions()) {
            GeoState2 current = geoController.stateSubject().getValue();
            LocationSettingsFlowState next = geoController.nextState(current);
            geoController.setState(geoController.resolveState(next));
        } else {
            geoController.setState(geoController.firstState());
        }
    }

    /**
     * An empty GeoInfo stays empty, so the screen closes.
     */
    private Optional mapGeoInfoState(Optional<GeoInfo> geoInfoOptional) throws Exception {
        return geoInfoOptional.flatMap(this::toDialogState);
    }

    /**
     * NONE gives an empty result, which closes the screen. For OPT_IN the prompt text falls back
     * in order: the geofence's own message, then the stored localized locale value if present and
     * non-empty, then the default resource string; e.g. an empty prompt and a stored locale of ""
     * both fall through to the resource.
     */
    private Optional<GeoState> toDialogState(GeoInfo geoInfo) {
        switch (geoInfo.userState) {
            case NONE:
                return Optional.empty();
            case OPT_IN:
                final String optInPromptMessage;
                if (!geoInfo.optInPromptMessage.isEmpty()) {
                    optInPromptMessage = geoInfo.optInPromptMessage;
                } else {
                    Optional localeOpt = prefs.getLocalizedLocale();
                    Predicate<String> nonEmpty = GeofenceViewModel::isNotEmpty;
                    Optional nonEmptyLocale = localeOpt.isPresent() && !nonEmpty.satisfied((String) localeOpt.value)
                            ? Optional.empty() : localeOpt;
                    optInPromptMessage = (String) nonEmptyLocale.orElse(applicationContext.getString(R.string.direct_geofence_opt_in));
                }
                return Optional.of(new GeoState.OptInState(geoInfo, optInPromptMessage));
            case ALT_MESSAGE:
                return Optional.of(new GeoState.AltMessageState(geoInfo, geoInfo.altMessage));
        }
        // Reached only for a user state no case handles.
        logger.debug(getClass().getSimpleName(), "Unreachable situation. Unknown geoInfoUserState " + geoInfo.userState);
        return Optional.empty();
    }

    /**
     * For an opt-in dialog the countdown gets the time left before expiry, e.g. an expiryTime
     * 30000 ms past now arms a 30 s timer; an already expired geofence arms none and only logs.
     * Every state, opt-in or not, is then pushed through the debounced stateSubject.
     */
    private void publishState(GeoState state) {
        if (state instanceof GeoState.OptInState) {
            final GeoState.OptInState optInState = (GeoState.OptInState) state;
            long startTime = System.currentTimeMillis();
            long duration = optInState.geofence.expiryTime - startTime;
            if (duration > 0) {
                //don't start countdown if duration <= 0
                countdownSubject.onNext(duration);
            } else {
                logger.debug(this.getClass().getSimpleName(), "Unreachable situation");
            }
        }
        stateSubject.onNext(state);
    }

    /** The form showDialog's untyped Optional hands its value to; it always holds a GeoState. */
    private void publishState(Object state) {
        publishState((GeoState) state);
    }

    private static boolean isNotEmpty(String locale) {
        return !locale.isEmpty();
    }

    /**
     * Acknowledges the alternative message for this geofence; each item emitted triggers a new
     * dialog lookup.
     */
    private Observable<Object> alternativeMessage(GeoInfo geoInfo) {
        return geoInfoManager.acknowledgeAltMessage(geoInfo.geoId).toObservable();
    }

    /**
     * The countdown is stopped and a LoadingState pushed before the lookup starts, so a stale
     * timer cannot fire and the old dialog is replaced while the new one is computed.
     */
    private void terminate() {
        resetCountdown();
        resetState();
        finishSubject.onNext(CommonEvents.EVENT);
    }

    private void resetCountdown() {
        countdownSubject.onNext(0L);
    }

    private void resetState() {
        stateSubject.onNext(new GeoState.LoadingState());
    }

    /**
     * Maps each flow step to a dialog. GEO_MESSAGE fetches the current GeoInfo asynchronously and
     * maps it on the scheduler, and the permission and settings steps return fixed dialogs at
     * once. Any other step returns an empty Optional, which closes the screen.
     */
    private ObservableSource<Optional> dialogForState(GeoController geoController, Scheduler scheduler, GeoState2 state) throws Exception {
        final ObservableSource<Optional> result;
        switch (state) {
            case GEO_MESSAGE:
                result = geoInfoManager.getCurrentGeoInfo()
                        .toObservable()
                        .observeOn(scheduler)
                        .map(geoInfo -> {
                            return mapGeoInfoState(geoInfo);
                        });
                break;
            case PERMISSIONS_EXPLANATION:
                result = Observable.just(Optional.of(new GeoState.ConfirmDialog(
                        R.string.direct_ask_enable_location_title,
                        R.string.direct_ask_enable_location_message
                )));
                break;
            case PERMISSIONS:
                result = Observable.just(Optional.of(new GeoState.PermissionRequest(GeoPermissions.getRequiredPermissions())));
                break;
            case LOCATION_SETTINGS_EXPLANATION:
                result = Observable.just(Optional.of(new GeoState.RetryDialog(
                        R.string.direct_ask_enable_location_title,
                        R.string.direct_ask_enable_location_message
                )));
                break;
            case LOCATION_SETTINGS:
                result = Observable.just(Optional.of(new GeoState.LocationSettingsState()));
                break;
            default:
                logger.debug(getClass().getSimpleName(), "Unreachable situation. Unknown state: " + state);
                result = Observable.just(Optional.empty());
                break;
        }
        return result;
    }
}
