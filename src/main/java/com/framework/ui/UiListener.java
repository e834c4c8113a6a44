/*
 * Turns events from the session, call, alert, geo, lockbox, configuration and badge streams into
 * Android UI actions. The constructor subscribes to each stream once. Each handler then posts a
 * notification, starts an activity, starts or stops the ringtone, changes the launcher badge or
 * holds screen locks. Call state is used twice: it drives the ringing, active and idle screens,
 * and it is combined with the geo busy flag to hold a wake lock and a disabled keyguard. A
 * broadcast receiver registered in the constructor handles the Answer and Decline buttons of the
 * incoming-call notification and routes them by the current call mode. Several handlers read the
 * shared callSession mode and state, alertsSuppressed and activityTracker.inBackground.
 */
package com.framework.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.framework.core.SwnDirect;
import com.framework.core.alert2.AlertType;
import com.framework.core.alert.AlertMessage2;
import com.framework.core.call.ChatCallManager;
import com.framework.core.call.VoiceCallManager;
import com.framework.core.call.state.CallDirection;
import com.framework.core.call.state.CallMode;
import com.framework.core.call.state.CallState;
import com.framework.core.common.CommonEvents;
import com.framework.core.common.functional.Optional;
import com.framework.core.directassets.DirectAssetsLoader;
import com.framework.core.lockbox.LockboxManager;
import com.framework.core.logging.Logger;
import com.framework.core.model.ProvisioningType;
import com.framework.core.model.provider.Provider;
import com.framework.core.session.ConfigRepository;
import com.framework.core.util.Booleans;
import com.framework.ui.application.ApplicationIsRunningService;
import com.framework.ui.call.CallSoundPlayer;
import com.framework.ui.call.activity.CallDashboardActivity;
import com.framework.ui.call.activity.IncomingCallActivity;
import com.framework.ui.common.tracking.ActivityTracker;
import com.framework.ui.geo.GeoDialogActivity;
import com.framework.ui.geo.GeoManager;
import com.framework.ui.notification.NotificationHelper;
import com.framework.ui.notification_dialog.NotificationDialogActivity;
import com.framework.ui.notification_dialog.NotificationType;
import com.framework.ui.provisioning.activity.LoginSsoActivity;
import com.framework.ui.provisioning.activity.ProvisionUserActivity;
import com.framework.ui.screen.ScreenType;
import com.ui.activities.AndroidNotificationsReceiver;
import com.obmerex.nmdirect.R;
import com.ui.activities.chat.ChattingActivity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableScanSeed;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Each instance subscribes to its streams and registers its own receiver and lifecycle callbacks,
 * so building a second instance would handle every event twice.
 */
public class UiListener {

    private static final String TAG = "l";

    /**
     * The same string is the action of the Answer button's broadcast intent and an action in the
     * receiver's filter, so both ends must keep the same value.
     */
    private static final String ACTION_ANSWER_EXPRESS_VOICE = "action_answer_express_voice";

    /**
     * This is the Decline button's action. It is matched by the same receiver as the answer
     * action.
     */
    private static final String ACTION_REJECT_EXPRESS_VOICE = "action_reject_express_voice";

    private Application application;

    /**
     * The constructor registers this tracker for activity lifecycle callbacks. Its inBackground
     * flag controls the ringing path and the notification dialogs, and its currentScreen stream
     * triggers asset refreshes.
     */
    public ActivityTracker activityTracker;

    public LocaleUpdater uiStarter;

    private final LockboxManager lockboxManager;

    private final ConfigRepository provisioningHolder;

    /*
     * dependencies to define current call status
     * */
    com.framework.core.call.CallManager callSession = SwnDirect.getInstance().launchHelper;

    /**
     * Field initializers run before the constructor body, so the call controllers come from the
     * SwnDirect singleton and not from the parameters. The singleton must be set up before this
     * class is constructed.
     */
    VoiceCallManager voiceCallController = SwnDirect.getInstance().lifecycleHelper;

    ChatCallManager chatCallController = SwnDirect.getInstance().connectivityHelper;

    /**
     * The alert, call-state and call-activity handlers log through this singleton logger. The
     * constructor's logger parameter is passed only to the device-lock error, invalid-user and
     * logout handlers.
     */
    private Logger logger = SwnDirect.getInstance().preferences;

    public final io.reactivex.subjects.PublishSubject<Object> eventSubject = io.reactivex.subjects.PublishSubject.create();

    private final NotificationHelper notificationHelper;

    /**
     * Plays and stops the ringtone on call-state changes, and sends the sound event for express
     * messages.
     */
    private CallSoundPlayer callManager;

    /**
     * While true, missed-call and express-message alerts post no notification. The express-message
     * sound event is still sent.
     */
    public boolean alertsSuppressed;

    public boolean resumed;

    /**
     * Every subscription and the receiver are set up here. Most streams are moved to the main
     * thread before their handler runs. The geo busy, login state and currentScreen subscriptions
     * are not, so those handlers run on whatever thread emits.
     */
    public UiListener(Application application, com.framework.core.sip.SessionManager sessionManager,
                      Provider provider, final ActivityTracker activityTracker,
                      CallSoundPlayer callManager,
                      final BadgeManager badgeManager,
                      final LocaleUpdater uiStarter, final LockboxManager lockboxManager,
                      final ConfigRepository provisioningHolder,
                      GeoManager geoManager,
                      NotificationHelper notificationHelper,
                      DirectAssetsLoader directAssetsLoader,
                      Logger logger) {

        this.application = application;
        this.activityTracker = activityTracker;
        this.callManager = callManager;
        this.notificationHelper = notificationHelper;

        this.uiStarter = uiStarter;
        this.lockboxManager = lockboxManager;
        this.provisioningHolder = provisioningHolder;


        // Alerts are handled on the main thread. After an error is logged the subscription ends,
        // so later alerts are no longer processed.
        SwnDirect.getInstance().cacheManager.alertSubject.hide().observeOn(AndroidSchedulers.mainThread())
                .subscribe(alertMessage -> onNewAlertReceived(alertMessage), error -> onAlertError(error));

        callSession.callStateSubject
                .hide()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callState -> onCallStateChanged(callState), error -> onCallStateError(error));

        // Only true values open the geo dialog. False values are dropped here, but they still
        // reach the screen-lock chain below.
        geoManager.busySubject.hide()
                .filter(Booleans::identity)
                .subscribe(it -> showGeoDialog(it));

        // Reduces the call state to one flag: RINGING and ACTIVE count as an active call, INACTIVE
        // does not.
        io.reactivex.Observable<Boolean> callIsActive = callSession.callStateSubject
                .hide()
                .observeOn(AndroidSchedulers.mainThread())
                .map(callState -> {
                    final Boolean isCallActive;
                    switch (callState) {
                        case INACTIVE:
                            isCallActive = false;
                            break;
                        case RINGING:
                            isCallActive = true;
                            break;
                        case ACTIVE:
                            isCallActive = true;
                            break;
                        // Any other state is logged and counted as inactive, so screen locks are
                        // released rather than kept.
                        default:
                            logger.debug(this.getClass().getSimpleName(), "Unreachable situation. Unknown state " + callState);
                            isCallActive = false;
                            break;
                    }
                    return isCallActive;
                });


        // keeps the screen awake and unlocked while a call or a geo request is in progress
        io.reactivex.Observable<Boolean> keepScreenOn = io.reactivex.Observable.combineLatest(callIsActive, geoManager.busySubject.hide(),
                (callActive, geoLocationInProcess) -> combineFlags(callActive, geoLocationInProcess));
        // combineLatest emits only after both the call stream and the geo stream have produced a
        // value, so no lock is taken before then. The scan starts with no locks held.
        Optional<ScreenLock> noScreenLocks = Optional.empty();
        // Gets the locks currently held and the latest combined flag, and returns the new holding.
        // For example, true, true, false acquires locks, keeps the same locks, then releases them.
        BiFunction<Optional<ScreenLock>, Boolean, Optional<ScreenLock>> screenLockAccumulator =
                (optionalAcquiredScreenLocks, aBoolean) -> acquireScreenLocks(application, optionalAcquiredScreenLocks, aBoolean);
        ObjectHelper.requireNonNull(noScreenLocks, "seed is null");
        Callable<Optional<ScreenLock>> seedSupplier = Functions.justCallable(noScreenLocks);
        ObjectHelper.requireNonNull(seedSupplier, "seedSupplier is null");
        ObjectHelper.requireNonNull(screenLockAccumulator, "accumulator is null");
        // This assembles the same chain as keepScreenOn.scan(seed, accumulator). The subscriber
        // ignores each value because the locks live in the accumulated state; an error ends the
        // chain after it is logged.
        RxJavaPlugins.onAssembly(new ObservableScanSeed<>(keepScreenOn, seedSupplier, screenLockAccumulator))
                .subscribe(Functions.emptyConsumer(), error -> logDeviceLockError(logger, error));

        Context appContext = this.application;
        Scheduler scheduler = AndroidSchedulers.mainThread();

        // The provider, context and logger are captured here so the refresh handler can choose the
        // right login screen.
        Consumer<Object> onUserInvalid = it -> onUserInvalid(provider, appContext, logger, it);

        sessionManager.refreshSubject.hide()
                .observeOn(scheduler)
                .subscribe(onUserInvalid);

        sessionManager.logoutSubject
                .hide()
                .observeOn(scheduler)
                .subscribe(it -> onLogout(provider, appContext, logger, it));

        // Starts the running-app service on login and stops it on logout. It runs on the emitting
        // thread.
        sessionManager.loginStateSubject
                .hide()
                .subscribe(loggedIn -> setAppRunning(loggedIn));

        // observeForever keeps this observer active regardless of any lifecycle, so every badge
        // count change updates the launcher icon.
        badgeManager.badgeCount.observeForever(integer -> setBadgeCount(application, integer));

        // Registered before any event arrives, so inBackground and currentScreen reflect the real
        // activity state when the handlers read them.
        this.application.registerActivityLifecycleCallbacks(this.activityTracker);
        this.uiStarter.updateLocale();

        // Two streams merge into one dialog stream. Any deleted-token event becomes
        // LOCKBOX_IS_FULL. A configuration event becomes CHAT_IS_DISABLED only when its value is
        // false and no call is active; for example, false during an active call is dropped.
        this.lockboxManager.observeDeletedTokens()
                .map(UiListener::mapToLockboxFull)
                .mergeWith(this.provisioningHolder.eventStreamSubject.hide()
                        .serialize()
                        .filter(Booleans::negate)
                        .filter(this::isChatDisabled)
                        .map(UiListener::mapToChatDisabled))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> showNotificationDialog(it));

        // Every screen change except GENERAL_SETTINGS, including an empty screen, signals an asset
        // refresh.
        activityTracker.currentScreen.hide()
                .filter(UiListener::isNotGeneralSettings)
                .subscribe(it -> loadDirectAssets(directAssetsLoader, it));

        /*
         * answer and reject actions of the incoming call notification
         * */
        IntentFilter intentFilter = new IntentFilter(
                ACTION_ANSWER_EXPRESS_VOICE);
        // Both notification actions are in one filter, so one receiver handles Answer and Decline.
        intentFilter.addAction(ACTION_REJECT_EXPRESS_VOICE);

        // With RECEIVER_NOT_EXPORTED only broadcasts from inside the app arrive. The
        // notification's answer and reject intents set this package explicitly so they can reach
        // it.
        ContextCompat.registerReceiver(this.application, new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // Answers with the controller that matches the current call mode. Any other mode
                // does nothing.
                if (ACTION_ANSWER_EXPRESS_VOICE.equals(intent.getAction())) {

                    switch (callSession.callMode) {
                        case CallMode.VOICE:
                            voiceCallController.answerCall();

                            break;
                        case CallMode.CHAT:
                            chatCallController.answerCall();

                            break;
                        default:
                            break;
                    }

                }
                // An intent carries one action, so at most one of the two branches runs.
                if (ACTION_REJECT_EXPRESS_VOICE.equals(intent.getAction())) {
                    switch (callSession.callMode) {
                        case CallMode.VOICE:
                            voiceCallController.rejectCall();

                            break;
                        case CallMode.CHAT:
                            chatCallController.rejectCall();

                            break;
                        default:
                            break;
                    }
                }
                // Runs after every matching broadcast, even when the call mode matched neither
                // controller.
                UiListener.this.notificationHelper.cancelSummary();

            }
        }, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Logs the error. RxJava then ends the alert subscription.
     */
    private void onAlertError(Throwable error) throws Exception {
        logger.error(TAG, "UiListener -> error process new alert", error);
    }

    /**
     * Logs the error. RxJava then ends the call-state subscription.
     */
    private void onCallStateError(Throwable error) throws Exception {
        logger.error(TAG, "UiListener -> error process call state", error);
    }

    /**
     * True when either a call is ringing or active, or a geo request is in progress.
     */
    private static Boolean combineFlags(Boolean o1, Boolean o2) throws Exception {
        return o1 || o2;
    }

    /**
     * Holds screen locks as a state value. For true it acquires a wake lock and disables the
     * keyguard unless locks are already held. For false it releases any held locks and returns
     * empty.
     */
    private Optional<ScreenLock> acquireScreenLocks(Application application, Optional<ScreenLock> optionalAcquiredScreenLocks, Boolean aBoolean) throws Exception {
        if (aBoolean) {
            // This check means a ringing call that becomes active, with two true values in a row,
            // still keeps a single wake lock.
            if (!optionalAcquiredScreenLocks.isPresent()) {
                PowerManager powerManager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
                // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. It is acquired
                // with no timeout, so it is held until the false branch releases it.
                @SuppressWarnings("deprecation") final PowerManager.WakeLock wakeLock =
                        powerManager.newWakeLock(
                                PowerManager.FULL_WAKE_LOCK
                                        | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                                "UiListenerWakeLock");
                wakeLock.acquire();

                @SuppressWarnings("deprecation") final KeyguardManager keyguardManager = (KeyguardManager) application.getSystemService(Context.KEYGUARD_SERVICE);
                @SuppressWarnings("deprecation") final KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("UiListenerKeyguardLock");
                // Disabling the keyguard lets the call or geo screen show without unlocking the
                // device.
                keyguardLock.disableKeyguard();

                optionalAcquiredScreenLocks = Optional.of(new ScreenLock(wakeLock, keyguardLock));
            }
        } else {
            optionalAcquiredScreenLocks.ifPresent(screenLock -> {
                // Checks that the lock is held before releasing it, so release is never called on
                // a lock that is no longer held.
                if (screenLock.wakeLock.isHeld()) {
                    screenLock.wakeLock.release();
                }
                screenLock.keyguardLock.reenableKeyguard();
            });
            // Clears the state so the next true value acquires new locks.
            optionalAcquiredScreenLocks = Optional.empty();
        }
        return optionalAcquiredScreenLocks;
    }

    private void logDeviceLockError(Logger logger, Throwable error) throws Exception {
        logger.error(getClass().getSimpleName(), "Error change device locks", error);
    }

    /**
     * Sets the launcher icon badge to the count delivered by the badge manager's LiveData.
     */
    private static void setBadgeCount(Application application, Integer badgeCount) {
        ShortcutBadger.applyCount(application, badgeCount);
    }

    /**
     * Compares whole Optionals, so an empty Optional is not equal to GENERAL_SETTINGS and passes
     * the filter.
     */
    private static boolean isNotGeneralSettings(Optional<ScreenType> screenTypeOptional) throws Exception {
        return !screenTypeOptional.equals(Optional.of(ScreenType.GENERAL_SETTINGS));
    }

    /**
     * Alerts can do two separate things: post a notification, and send a sound event for express
     * messages.
     */
    private void onNewAlertReceived(AlertMessage2 alertMessage) {
        logger.info(TAG, "UiListener -> onNewAlertReceived()");

        // Only missed calls and express messages post a notification, and only while alerts are
        // not suppressed.
        if ((alertMessage.type == AlertType.MISSED_CALL
                || alertMessage.type == AlertType.EXPRESS_MESSAGE)
                && !alertsSuppressed) {

            long id = alertMessage.getId();

            logger.info(TAG, "UiListener -> showAlertMessageNotification()");

            // A fresh id is used both as the notification id and as the PendingIntent request
            // code. Each alert therefore gets its own intent, and FLAG_UPDATE_CURRENT cannot
            // overwrite another alert's extras.
            int id2 = notificationHelper.idGenerator.nextId();

            NotificationCompat.Builder alertBuilder = notificationHelper.createBuilder(notificationHelper.getMessagesChannelId(), "group_messages")
                    .setContentTitle(notificationHelper.context.getResources().getString(R.string.direct_message_notification_title))
                    .setContentText(notificationHelper.context.getResources().getString(R.string.direct_notification_text))
                    .setSound(NotificationHelper.defaultSoundUri);

            alertBuilder.setAutoCancel(true);
            alertBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            // Tapping the notification sends a broadcast that carries the alert's own id, so the
            // receiver can find that alert.
            alertBuilder.setContentIntent(PendingIntent.getBroadcast(notificationHelper.context, id2,
                    AndroidNotificationsReceiver.newAlertIntent(notificationHelper.context, id), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));


            notificationHelper.showNotification(id2, alertBuilder.build());
            // The group summary is posted after the child notification so the grouped messages
            // have a summary entry.
            notificationHelper.showGroupSummary();
        }

        // This check is separate from the notification branch, so alertsSuppressed does not stop
        // the sound event. The event is skipped while a call is active.
        if (alertMessage.type == AlertType.EXPRESS_MESSAGE
                && !callSession.isCallActive()) {
            callManager.sendEvent();
        }


    }

    /**
     * Runs on the main thread for every call-state change. It chooses between the call screens,
     * the heads-up notification and the ringtone.
     */
    private void onCallStateChanged(CallState callState) {
        logger.info(TAG, "UiListener -> onCallStateChanged() callState = " + callState);
        switch (callState) {

            // When a call ends, the ringtone stops and the notification summary is removed.
            case INACTIVE:
                callManager.stopRingtone();
                notificationHelper.cancelSummary();
                break;
            case ACTIVE:
                // A voice call opens the call dashboard. A chat call opens the chat only when the
                // chat controller reports OUTGOING.
                switch (callSession.callMode) {
                    case CallMode.VOICE:
                        CallDashboardActivity.start(application);
                        break;
                    case CallMode.CHAT:
                        if (chatCallController.callState == CallDirection.OUTGOING) {
                            ChattingActivity.startInTask(application);
                        }
                        break;
                    default:
                        break;
                }

                callManager.stopRingtone();
                notificationHelper.cancelSummary();
                break;
            case RINGING:
                // The expression is true when starting an activity is blocked: API above 28, no
                // overlay permission and the app in the background. For example, API 30 with no
                // overlay permission in the background gives true, which the next line turns into
                // false and the notification path.
                boolean backgroundStartAllowed = Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                        && !Settings.canDrawOverlays(application)
                        && activityTracker.inBackground;

                backgroundStartAllowed = !backgroundStartAllowed;

                if (backgroundStartAllowed) {
                    logger.error(TAG, "Eligible to start activity from background");
                    ActivityManager activityManager = (ActivityManager) application
                            .getSystemService(Context.ACTIVITY_SERVICE);

                    Intent appIntent = new Intent(application, IncomingCallActivity.class);
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    // With no app task the activity's own start helper is used. Otherwise the call
                    // screen is started inside the first existing app task.
                    if (activityManager.getAppTasks() == null || activityManager.getAppTasks().size() == 0) {
                        IncomingCallActivity.start(application);
                    } else {
                        activityManager.getAppTasks().get(0).startActivity(application, appIntent, null);
                    }
                } else {//show notification instead of activity
                    logger.error(TAG, "Unable to start activity from background, fallback to heads-up notification");
                    // The caller stays empty unless the session is still ringing, so the title
                    // then reads the incoming-call text followed by a trailing space.
                    String name = "";
                    if (callSession.callState == CallState.RINGING) {
                        switch (callSession.callMode) {
                            case CallMode.VOICE:
                                name = voiceCallController.getCurrentCallNumber();
                                break;
                            case CallMode.CHAT:
                                name = chatCallController.getCallerName();
                                break;
                            default:
                                break;
                        }
                    }

                    String title = application.getString(R.string.direct_incoming_call) + " " + name;

                    Context context = notificationHelper.context;
                    Intent fullScreenIntent = new Intent(context, IncomingCallActivity.class);
                    fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // The full-screen, reject and answer PendingIntents all use request code 0.
                    // They stay distinct because their intents differ in target or action.
                    PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(notificationHelper.context, 0,
                            fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    RemoteViews callViews = new RemoteViews(notificationHelper.context.getPackageName(),
                            R.layout.rv_direct_activity_incoming_call);

                    int titleColor = ContextCompat.getColor(notificationHelper.context, R.color.direct_colorPrimaryText);
                    callViews.setTextViewText(R.id.rv_incoming_call_title, title);
                    callViews.setTextColor(R.id.rv_incoming_call_title, titleColor);

                    int declineColor = ContextCompat.getColor(notificationHelper.context, R.color.direct_red);
                    callViews.setInt(R.id.rv_incoming_call_txt_decline, "setBackgroundColor", declineColor);
                    callViews.setTextViewText(R.id.rv_incoming_call_txt_decline,
                            notificationHelper.context.getString(R.string.direct_decline));
                    // -1 is the ARGB int 0xFFFFFFFF, which is opaque white text on the red button.
                    callViews.setTextColor(R.id.rv_incoming_call_txt_decline, -1);
                    // Has the same action and explicit package that the constructor's receiver
                    // expects.
                    Intent rejectIntent = new Intent(ACTION_REJECT_EXPRESS_VOICE);
                    rejectIntent.setPackage(notificationHelper.context.getPackageName());
                    PendingIntent rejectPendingIntent = PendingIntent.getBroadcast(notificationHelper.context, 0,
                            rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    callViews.setOnClickPendingIntent(R.id.rv_incoming_call_txt_decline, rejectPendingIntent);

                    int answerColor = ContextCompat.getColor(notificationHelper.context, R.color.direct_green);
                    callViews.setInt(R.id.rv_incoming_call_txt_answer, "setBackgroundColor", answerColor);
                    callViews.setTextViewText(R.id.rv_incoming_call_txt_answer,
                            notificationHelper.context.getString(R.string.direct_answer));
                    callViews.setTextColor(R.id.rv_incoming_call_txt_answer, -1);
                    Intent answerIntent = new Intent(ACTION_ANSWER_EXPRESS_VOICE);
                    answerIntent.setPackage(notificationHelper.context.getPackageName());
                    PendingIntent answerPendingIntent = PendingIntent.getBroadcast(notificationHelper.context, 0,
                            answerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    callViews.setOnClickPendingIntent(R.id.rv_incoming_call_txt_answer, answerPendingIntent);

                    // Channels exist only from API 26. Creating the channel again on each ring
                    // keeps an existing channel's importance.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("express_voice", "Express voice",
                                NotificationManager.IMPORTANCE_HIGH);
                        notificationHelper.notificationManager.createNotificationChannel(channel);
                    }

                    NotificationCompat.Builder callBuilder = new NotificationCompat.Builder(context, "express_voice")
                            .setSmallIcon(R.drawable.direct_notification_icon);
                    callBuilder.setColor(ContextCompat.getColor(notificationHelper.context, R.color.direct_colorPrimary));
                    callBuilder.setContentTitle(title);
                    callBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    callBuilder.setCategory("call");
                    callBuilder.setCustomContentView(callViews);
                    callBuilder.setCustomHeadsUpContentView(callViews);
                    // The full-screen intent lets the system open the call screen directly where
                    // it permits this; otherwise the custom heads-up view is shown.
                    callBuilder.setFullScreenIntent(fullScreenPendingIntent, false);
                    final int insistentFlag = Notification.FLAG_INSISTENT;
                    callBuilder.setOngoing(true);
                    callBuilder.setAutoCancel(true);
                    // FLAG_INSISTENT is added after build so the sound repeats until the
                    // notification is cancelled. The fixed id 8 means each new ring replaces the
                    // previous call notification.
                    Notification callNotification = callBuilder.build(); callNotification.flags |= insistentFlag; notificationHelper.notificationManager.notify(8, callNotification);
                }
                // The ringtone plays in both branches, whether an activity or the notification is
                // shown.
                callManager.playRingtone();
                break;
        }
    }

    /**
     * Lets a call or dialog activity appear over the lock screen, turn the display on and keep it
     * on.
     */
    public static void showOverLockScreen(Activity activity) {
        @SuppressWarnings("deprecation")
        int flagTurnScreenOn = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | flagTurnScreenOn);
    }

    /**
     * Clears the four flags that showOverLockScreen adds, so the window stops waking the screen
     * and showing over the lock screen.
     */
    public static void clearLockScreenFlags(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * The event value is ignored. EMAIL and SMS provisioning go to user provisioning, SSO goes to
     * SSO login, and any other type is only logged.
     */
    private void onUserInvalid(Provider provider, Context context, Logger logger, Object o) throws Exception {
        final ProvisioningType provisioningType = provider.getProvider();
        switch (provisioningType) {
            case EMAIL:
            case SMS:
                final Intent provisionUserIntent = ProvisionUserActivity.createIntent(context);
                launchActivity(provisionUserIntent);
                break;
            case SSO:
                final Intent intent = LoginSsoActivity.createIntent(context);
                launchActivity(intent);
                break;
            default:
                logger.debug(TAG, "onUserInvalid. Unreachable situation. Unknown ProvisioningType: " + provisioningType);
                break;
        }
    }

    /**
     * Only SSO users are sent back to the login screen on logout. Every other provisioning type is
     * just logged.
     */
    private void onLogout(Provider provider, Context context, Logger logger, Object o) throws Exception {
        final ProvisioningType provider1 = provider.getProvider();
        if (provider1 == ProvisioningType.SSO) {
            final Intent intent = LoginSsoActivity.createIntent(context);
            launchActivity(intent);
        } else {
            logger.debug(TAG, "onLogout. Unreachable situation. Unknown ProvisioningType: " + provider1);
        }
    }

    /**
     * Starts the running-app service while logged in and stops it on logout.
     */
    private void setAppRunning(Boolean aBoolean) throws Exception {
        if (aBoolean) {
            ApplicationIsRunningService.start(application);
        } else {
            ApplicationIsRunningService.stop(application);
        }
    }

    private void launchActivity(Intent intent) {
        // NEW_TASK is needed to start from the application context, and CLEAR_TASK removes the old
        // task's screens. setFlags replaces any flags the intent already had.
        application.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Ignores the deleted-token value. Every such event becomes a lockbox-full dialog.
     */
    private static NotificationType mapToLockboxFull(Object o) throws Exception {
        return NotificationType.LOCKBOX_IS_FULL;
    }

    /**
     * Ignores its argument and passes only while no call is active, so the chat-disabled dialog
     * never interrupts a call.
     */
    private boolean isChatDisabled(Boolean aBoolean) throws Exception {
        return !callSession.isCallActive();
    }

    private static NotificationType mapToChatDisabled(Boolean aBoolean) throws Exception {
        return NotificationType.CHAT_IS_DISABLED;
    }

    /**
     * Events that arrive while the app is in the background are dropped, not queued.
     */
    private void showNotificationDialog(NotificationType notificationType) {
        if (!activityTracker.inBackground) {
            application.startActivity(NotificationDialogActivity.createIntent(application, notificationType));
        }
    }

    /**
     * The screen type is not used. Every event that passes the filter simply pushes a refresh
     * signal.
     */
    private static void loadDirectAssets(DirectAssetsLoader directAssetsLoader, Optional<ScreenType> screenTypeOptional) throws Exception {
        directAssetsLoader.refreshSignal.onNext(CommonEvents.SIGNAL);
    }

    /**
     * Opens the geo opt-in dialog. When the app has no task on API above 28, a notification is
     * posted instead, because the dialog cannot be started directly.
     */
    private void showGeoDialog(Boolean aBoolean) throws Exception {
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);

        Intent appIntent = GeoDialogActivity.createIntent(application)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        if (activityManager.getAppTasks() == null || activityManager.getAppTasks().size() == 0) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                // activities can't be started from background here, so a notification opens the dialog
                Intent geoIntent = GeoDialogActivity.createIntent(notificationHelper.context)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                PendingIntent geoPendingIntent = PendingIntent.getActivity(notificationHelper.context, 0, geoIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Uses the foreground channel and its group instead of the messages channel.
                NotificationCompat.Builder geoBuilder = notificationHelper.createBuilder(notificationHelper.getForegroundChannelId(), "group_foreground");
                geoBuilder.setContentIntent(geoPendingIntent);
                NotificationCompat.Builder textBuilder = geoBuilder.setContentTitle(notificationHelper.context.getString(R.string.direct_application_name))
                        .setContentText(notificationHelper.context.getString(R.string.direct_opt_in_message));
                textBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                // The fixed id 6 means repeated geo requests replace one notification instead of
                // stacking.
                notificationHelper.showNotification(6, textBuilder.build());
            } else {
                // With no task on API 28 or lower, the dialog is started directly in a new task.
                application.startActivity(appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else {
            application.startActivity(appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

}
