package com.framework.ui.geo;

import android.app.Application;

import androidx.lifecycle.q;

import com.framework.core.CoreComponent;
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
import com.framework.ui.common.command.Action;
import com.framework.ui.common.command.CloseCommand;
import com.ui.activities.AppResources.StringRes;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.b.g;
import io.reactivex.b.k;
import io.reactivex.i.a_2;
import io.reactivex.i.b_2;
import io.reactivex.r;
import io.reactivex.u;

import java.util.concurrent.TimeUnit;

public class GeofenceViewModel extends BaseViewModel {
    final q<OneShotData<Action>> actions = new q<>();
    final q<GeoState> state = new q<>();
    final q<OneShotData<String>> messages = new q<>();

    private final b_2<Object> finishSubject = b_2.l();
    private final a_2<Long> countdownSubject = a_2.d(0L);
    final b_2<GeoInfo> alternativeMessageClicks = b_2.l();
    final b_2<GeoInfo> optInClicks = b_2.l();
    final b_2<GeoInfo> optOutClicks = b_2.l();
    final b_2<GeoInfo> alwaysOptInClicks = b_2.l();
    final b_2<GeoInfo> alwaysOptOutClicks = b_2.l();
    final b_2<Object> retryRequests = b_2.l();
    final b_2<Object> permissionGrants = b_2.l();

    final b_2<Object> permissionEvents = b_2.l();
    final b_2<Object> settingsEvents = b_2.l();
    final b_2<Object> ignoreEvents = b_2.l();
    final b_2<Object> continueEvents = b_2.l();

    private final b_2<GeoState> stateSubject = b_2.l();

    private final GeoController geoController;
    final com.framework.core.geo.GeoManager geoInfoManager;
    private final ConfigRepository prefs;
    private final CallUtils dialogLauncher;
    private final Logger logger;

    private GeofenceViewModel(final Application application, GeoController geoController,
                              com.framework.core.geo.GeoManager geoInfoManager, ConfigRepository prefs,
                              CallUtils dialogLauncher, Logger logger,
                              final u scheduler) {
        super(application);
        this.geoController = geoController;
        this.geoInfoManager = geoInfoManager;
        this.prefs = prefs;
        this.dialogLauncher = dialogLauncher;
        this.logger = logger;

        // Every GeoState pushed into stateSubject reaches the state LiveData only through this
        // chain, and errors on the way are logged.
        addDisposable(stateSubject
                .c(300L, TimeUnit.MILLISECONDS)
                .a(scheduler)
                .b(error -> logShowDialogError(logger, error))
                .b(io.reactivex.c.b.a_2.c())
                .d(this.state::b));

        // Pushed after the subscription above is attached, so this first Loading state goes
        // through that chain like every later one.
        stateSubject.a_(new GeoState.LoadingState());

        addDisposable(geoController.busySubject.g().a((k<Boolean>) Booleans::negate)
                .d(this::onLocationEnabled));

        addDisposable(geoController.stateSubject.f()
            .c(step -> handleLocationSettingsState(geoController, step)));

        // At start the current flow step is run through resolveState once and stored again, so the
        // first dialog lookup sees a resolved step.
        geoController.setState(geoController.resolveState(geoController.stateSubject.m()));

        // Each finish event looks up the dialog for the current flow step. A failing lookup is
        // logged and becomes an empty result, which showDialog turns into a close request.
        addDisposable(finishSubject
                .e(value -> observeDialogState(geoController, logger, scheduler, value))
                .a(scheduler)
                .c(result -> logDialog(logger, result))
                .b(error -> logDialogError(logger, error))
                .d(error -> defaultDialogOnError(error))
                .d(result -> showDialog(result)));

        // All click and event streams share one chain. Each branch first resets the state to
        // Loading, and the click branches also reset the countdown before calling the manager.
        // Errors are logged per branch, and every value that reaches onCloseRequest calls
        // terminate, which starts the next dialog lookup.
        Observable events = alternativeMessageClicks
                .c(this::onAlternativeMessageClick)
                .e(this::alternativeMessage).c((g<Object, Object>) CommonEvents::asEvent)
                .b(error -> logAlternativeMessageError(error))
                .c(optInClicks
                        .c(this::onOptInClick)
                        .c(this::onOptInFinished)
                        .e(this::optIn).c((g<Object, Object>) CommonEvents::asEvent)
                        .b(error -> logOptInError(error))
                ).c(optOutClicks
                        .c(this::onOptOutClick)
                        .c(this::onOptOutFinished)
                        .e(this::optOut).c((g<Object, Object>) CommonEvents::asEvent)
                        .b(error -> logOptOutError(error))
                ).c(alwaysOptInClicks
                        .c(this::onAlwaysOptInClick)
                        .c(this::onAlwaysOptInFinished)
                        .e(this::alwaysOptIn).c((g<Object, Object>) CommonEvents::asEvent)
                        .b(error -> logAlwaysOptInError(error))
                ).c(alwaysOptOutClicks
                        .c(this::onAlwaysOptOutClick)
                        .c(this::onAlwaysOptOutFinished)
                        .e(this::alwaysOptOut).c((g<Object, Object>) CommonEvents::asEvent)
                        .b(error -> logAlwaysOptOutError(error))
                        .c(this::logAlwaysOptOutClick)
                ).c(
                        retryRequests
                                .c(this::onSettingsDismissed)
                                .c(this::onLocationSettingsRequested)
                ).c(
                        permissionGrants
                                .c(this::onPermissionsDenied)
                                .c(this::onPermissionsGranted)
                ).c(permissionEvents
                        .c(this::onDialogCancelled)
                        .c(arg -> handleLocationPermissionClick(geoController, arg))
                ).c(settingsEvents
                        .c(this::onRetryRequested)
                        .c(arg -> handleLocationSettingsClick(geoController, arg))
                ).c(ignoreEvents
                        .c(this::onAlwaysOptInRequested)
                        .c(arg -> retryState(geoController, arg))
                ).c(continueEvents
                        .c(this::onPausedDialog)
                        .c(arg -> openLocationSettings(geoController, arg))
                ).a(scheduler)
                .c(this::onCloseRequest);

        // terminate() runs when the click stream fails or completes
        io.reactivex.b.a_2 onTerminate = this::terminate;
        io.reactivex.c.b.b_2.a(onTerminate, "onTerminate is null");
        addDisposable(events
                .a(io.reactivex.c.b.a_2.b(), io.reactivex.c.b.a_2.a(onTerminate), onTerminate,
                        io.reactivex.c.b.a_2.c)
                .b(io.reactivex.c.b.a_2.c()).i());

        // A positive period from publishState arms the expiry countdown; the 0 written by
        // resetCountdown takes the other branch of timerFor.
        addDisposable(countdownSubject
                .e(GeofenceViewModel::timerFor)
                .a(scheduler)
                .d(this::onCountdownExpired)
        );
        // Runs last, after every subscription is attached, so its finish event triggers the first
        // dialog lookup.
        terminate();
    }

    public GeofenceViewModel(Application app) {
        this(app, UiModule.getInstance().geoController, CoreComponent.getInstance().geoManager,
                CoreComponent.getInstance().configRepository, CoreComponent.getInstance().callUtils,
                CoreComponent.getInstance().logger, AndroidSchedulers.a());
    }

    private void logShowDialogError(Logger logger, Throwable e) throws Exception {
        logger.error(getClass().getSimpleName(), "Error show dialog", e);
    }

    private void onLocationEnabled(Boolean t) throws Exception {
        requestClose();
    }

    /**
     * Only the LOCATION_SETTINGS step makes the controller update its state; other steps are
     * ignored here.
     */
    private static void handleLocationSettingsState(GeoController geoController, LocationSettingsFlowState step) throws Exception {
        if (step == LocationSettingsFlowState.LOCATION_SETTINGS) {
            geoController.updateState();
        }
    }

    private r observeDialogState(GeoController geoController, final Logger logger, u scheduler, Object value) throws Exception {
        return geoController.stateSubject
                .f()
                .a(state -> logDialogState(logger, state)).b()
                .e(s -> dialogForState(geoController, scheduler, s));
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

    private static Optional defaultDialogOnError(Throwable e) throws Exception {
        return Optional.empty();
    }

    /**
     * An empty result closes the screen. This covers a NONE user state, missing geo info and a
     * failed lookup.
     */
    private void showDialog(Optional po) throws Exception {
        po.ifPresentOrElse(this::publishState, this::requestClose);
    }

    private void onCloseRequest(Object t) throws Exception {
        terminate();
    }

    /**
     * Only a period above 0 takes the timed branch. publishState never sends 0 or less, and
     * resetCountdown sends exactly 0.
     */
    private static r timerFor(Long period) throws Exception {
        if (period > 0L) {
            return Observable.b(period, TimeUnit.MILLISECONDS);
        }
        return Observable.c();
    }

    private void onCountdownExpired(Long t) throws Exception {
        this.messages.b(OneShotData.of(applicationContext.getString(StringRes.direct_geofence_message_expired)));
        terminate();
    }

    private void requestClose() {
        final CloseCommand closeCommand = new CloseCommand();
        actions.b(OneShotData.of(closeCommand));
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

    private void onOptInFinished(GeoInfo params) throws Exception {
        resetCountdown();
    }

    private r optIn(GeoInfo params) throws Exception {
        return this.geoInfoManager.optIn(params.geoId).b();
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

    private r optOut(GeoInfo params) throws Exception {
        return geoInfoManager.optOut(params.geoId).b();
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

    private r alwaysOptIn(GeoInfo params) throws Exception {
        return geoInfoManager.alwaysOptIn().b();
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

    private r alwaysOptOut(GeoInfo params) throws Exception {
        return geoInfoManager.alwaysOptOut().b();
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
     * The next step goes through resolveState only while permissions are held; without them the
     * raw next step is stored.
     */
    private void onLocationSettingsRequested(Object v) throws Exception {
        LocationSettingsFlowState current = geoController.stateSubject.m();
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
     * Same as onLocationSettingsRequested, but the check is whether location is enabled, not
     * whether permissions are held.
     */
    private static void handleLocationSettingsClick(GeoController geoController, Object v) throws Exception {
        LocationSettingsFlowState current = geoController.stateSubject.m();
        LocationSettingsFlowState next = geoController.nextState(current);

        if (geoController.geoStatus.isLocationEnabled()) {
            geoController.setState(geoController.resolveState(next));
        } else {
            geoController.setState(next);
        }
    }

    /**
     * Without permissions the flow restarts at firstState instead of advancing.
     */
    private static void handleLocationPermissionClick(GeoController geoController, Object v) throws Exception {
        if (geoController.geoStatus.hasPermissions()) {
            LocationSettingsFlowState current = geoController.stateSubject.m();
            LocationSettingsFlowState next = geoController.nextState(current);
            geoController.setState(geoController.resolveState(next));
        } else {
            geoController.setState(geoController.firstState());
        }
    }

    /**
     * An absent GeoInfo stays absent and so leads to a close request.
     */
    private Optional mapGeoInfoState(Optional<GeoInfo> geoInfoOptional) throws Exception {
        return geoInfoOptional.flatMap(this::toDialogState);
    }

    /**
     * NONE yields no dialog. OPT_IN and ALT_MESSAGE each build their own state.
     */
    private Optional<GeoState> toDialogState(GeoInfo geoInfo) {
        switch (geoInfo.userState) {
            case NONE:
                return Optional.empty();
            case OPT_IN:
                final String optInPromptMessage;
                // Prompt text precedence: the GeoInfo's own message if non-empty, then the
                // localized locale from prefs if present and non-empty, then the built-in opt-in
                // string. For example, an empty message and a saved locale of "" fall through to
                // the string resource.
                if (!geoInfo.optInPromptMessage.isEmpty()) {
                    optInPromptMessage = geoInfo.optInPromptMessage;
                } else {
                    Optional localeOpt = prefs.getLocalizedLocale();
                    Predicate<String> nonEmpty = GeofenceViewModel::isNotEmpty;
                    Optional nonEmptyLocale = localeOpt.isPresent() && !nonEmpty.satisfied((String) localeOpt.value)
                            ? Optional.empty() : localeOpt;
                    optInPromptMessage = (String) nonEmptyLocale.orElse(applicationContext.getString(StringRes.direct_geofence_opt_in));
                }
                return Optional.of(new GeoState.OptInState(geoInfo, optInPromptMessage));
            case ALT_MESSAGE:
                return Optional.of(new GeoState.AltMessageState(geoInfo, geoInfo.altMessage));
        }
        // Reached only for a userState the switch does not list; no dialog is shown.
        logger.debug(getClass().getSimpleName(), "Unreachable situation. Unknown geoInfoUserState " + geoInfo.userState);
        return Optional.empty();
    }

    private void publishState(GeoState state) {
        if (state instanceof GeoState.OptInState) {
            final GeoState.OptInState optInState = (GeoState.OptInState) state;
            // expiryTime is compared against wall-clock milliseconds, so it must be an epoch time
            // in ms.
            long startTime = System.currentTimeMillis();
            long duration = optInState.geofence.expiryTime - startTime;
            // With expiryTime 10,000 ms after now the countdown gets 10000. If the expiry has
            // already passed, nothing is pushed, but the state is still published below.
            if (duration > 0) {
                //don't start countdown if duration <= 0
                countdownSubject.a_(duration);
            } else {
                logger.debug(this.getClass().getSimpleName(), "Unreachable situation");
            }
        }
        stateSubject.a_(state);
    }

    private static boolean isNotEmpty(String locale) {
        return !locale.isEmpty();
    }

    private Observable<Object> alternativeMessage(GeoInfo geoInfo) {
        return geoInfoManager.acknowledgeAltMessage(geoInfo.geoId).b();
    }

    /**
     * The countdown and state are reset before the finish event, so the next dialog lookup starts
     * from Loading with no countdown from the previous dialog still pending.
     */
    private void terminate() {
        resetCountdown();
        resetState();
        finishSubject.a_(CommonEvents.EVENT);
    }

    private void resetCountdown() {
        countdownSubject.a_(0L);
    }

    private void resetState() {
        stateSubject.a_(new GeoState.LoadingState());
    }

    /**
     * Only GEO_MESSAGE needs a lookup; the other steps map to fixed dialogs. The two explanation
     * steps use the same title and message but different dialog types.
     */
    private r dialogForState(GeoController geoController, u scheduler, LocationSettingsFlowState state) throws Exception {
        final r result;
        switch (state) {
            case GEO_MESSAGE:
                // The geo info is fetched for every GEO_MESSAGE step, so the dialog always
                // reflects the manager's current info.
                result = geoInfoManager.getCurrentGeoInfo()
                        .b()
                        .a(scheduler)
                        .c(geoInfo -> {
                            return mapGeoInfoState(geoInfo);
                        });
                break;
            case PERMISSIONS_EXPLANATION:
                result = Observable.a(Optional.of(new GeoState.ConfirmDialog(
                        StringRes.direct_ask_enable_location_title,
                        StringRes.direct_ask_enable_location_message
                )));
                break;
            case PERMISSIONS:
                result = Observable.a(Optional.of(new GeoState.PermissionRequest(GeoPermissions.getRequiredPermissions())));
                break;
            case LOCATION_SETTINGS_EXPLANATION:
                result = Observable.a(Optional.of(new GeoState.RetryDialog(
                        StringRes.direct_ask_enable_location_title,
                        StringRes.direct_ask_enable_location_message
                )));
                break;
            case LOCATION_SETTINGS:
                result = Observable.a(Optional.of(new GeoState.LocationSettingsState()));
                break;
            default:
                logger.debug(getClass().getSimpleName(), "Unreachable situation. Unknown state: " + state);
                result = Observable.a(Optional.empty());
                break;
        }
        return result;
    }
}
