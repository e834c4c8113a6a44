/*
 * Drives one SIP account registration through the SipService and turns its outcome into a session
 * id and a connection state. startSipSession2 reads the account settings and asks
 * sipService.addAccount to register. The outcome comes back later as a ChatStatusEvent on the
 * registration stream, is posted onto the handler's thread, and handleRegistrationResponse then
 * records the account id, restarts the session or clears it. sessionId is the shared state: -1
 * means no session, and updateSessionId keeps its copies and activeSubject in step. Network
 * changes resume a deferred start or re-register, and each change ends with publishState pushing
 * getState into stateSubject.
 */
package com.framework.core.sip;

import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.framework.core.logging.Logger;
import com.framework.core.power.IdleModeMonitor;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip2.SipService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public final class SipSessionManager
{
    /**
     * These two methods are the error consumers of the two constructor subscriptions and drop the
     * error. Under RxJava an error still ends its stream, so after one no further network or
     * registration events would reach this manager.
     */
    private static void ignoreNetworkError(Throwable error) throws Exception {}

    private static void ignoreSipError(Throwable error) throws Exception {}

    private IdleModeMonitor idleModeMonitor;
    private Handler handler;
    /**
     * Set when a start is asked for while offline. If it is still set and no session is active on
     * reconnection, onNetworkStateChanged calls startSipSession2 again.
     */
    private boolean pendingStart;
    /**
     * True from the moment addAccount or reregister is issued until handleRegistrationResponse
     * runs or that request's observable errors. While true it refuses a second registration, and
     * getState reports STATE_CONNECTING.
     */
    private boolean registrationInProgress;
    private NetworkStateManager networkMonitor;
    private Logger logger;
    private ConfigRepository accountSettings;
    private SipService sipService;
    /**
     * Not assigned by the constructor, yet startSipSession2 and handleRegistrationResponse
     * dereference it, so it has to be set before either of them runs.
     */
    SessionManager sessionController;
    /**
     * Account id from the last registration event that was kept, or -1 with no session. Write it
     * only through updateSessionId.
     */
    public int sessionId;
    /**
     * Copies of sessionId under the names the call managers read, kept in step by updateSessionId.
     */
    public int accountId;
    public int account;
    /**
     * Receives isSessionActive after every updateSessionId call. As a BehaviorSubject it replays
     * the latest value, which is false right after construction.
     */
    final io.reactivex.subjects.BehaviorSubject<Boolean> activeSubject;
    /**
     * Holds no value until the first publishState call. Late subscribers then get the last
     * published state.
     */
    public final io.reactivex.subjects.BehaviorSubject<ConnectionState> stateSubject;
    /**
     * The name ChatManager reads stateSubject by.
     */
    public final io.reactivex.subjects.BehaviorSubject<ConnectionState> connectionStateSubject;

    public SipSessionManager(final SipService sipService, final NetworkStateManager networkMonitor, final ConfigRepository accountSettings, final Logger logger, final IdleModeMonitor idleModeMonitor) {
        // new Handler() binds to the Looper of the constructing thread, so the manager has to be
        // built on a thread that has one. Registration results are handled on that thread.
        this.handler = new Handler();
        this.activeSubject = io.reactivex.subjects.BehaviorSubject.create();
        this.stateSubject = io.reactivex.subjects.BehaviorSubject.create();
        this.connectionStateSubject = this.stateSubject;
        this.sipService = sipService;
        this.networkMonitor = networkMonitor;
        this.accountSettings = accountSettings;
        this.logger = logger;
        this.idleModeMonitor = idleModeMonitor;
        this.updateSessionId(-1);

        // postRegistrationResult moves each event onto the handler's thread before
        // handleRegistrationResponse changes any field.
        this.sipService.getRegistrationEvents().subscribe((io.reactivex.functions.Consumer<ChatStatusEvent>) event -> this.postRegistrationResult(event), (io.reactivex.functions.Consumer<Throwable>) error -> ignoreSipError(error));

        this.networkMonitor.stateSubject.hide().subscribe((io.reactivex.functions.Consumer<Boolean>) connected -> this.onNetworkStateChanged(connected), (io.reactivex.functions.Consumer<Throwable>) error -> ignoreNetworkError(error));
    }

    /**
     * Only writer of the three id copies, so they cannot drift apart.
     */
    private void updateSessionId(final int sessionId) {
        this.sessionId = sessionId;
        this.accountId = sessionId;
        this.account = sessionId;
        this.activeSubject.onNext(this.isSessionActive());
    }

    /**
     * Returns early, in this order: when a session is already active; when offline, leaving
     * pendingStart set; when the endpoint, realm, registrar or password is empty; or while a
     * registration is pending. Otherwise it issues addAccount. Success is known only from the
     * later registration event, while an error from the observable clears registrationInProgress
     * and republishes the state.
     */
    final void startSipSession2() {
        this.logger.info("SipSessionManager", "startSipSession() isSipSessionActive = " + this.isSessionActive() + " isNetworkAvailable = " + this.networkMonitor.isConnected());

        if (this.isSessionActive()) {
            return;
        }

        if (!this.networkMonitor.isConnected()) {
            // Start again once the network comes back
            this.pendingStart = true;
            return;
        }

        // pendingStart is cleared before the credential check, so a start that stops on empty
        // settings is not retried when the network returns.
        this.pendingStart = false;

        if ((this.accountSettings.getSipEndpoint().isEmpty() || this.accountSettings.getSipRealm().isEmpty() || this.accountSettings.getSipRegistrar().isEmpty() || this.accountSettings.getSipPassword().isEmpty()) || this.registrationInProgress) {
            return;
        }

        this.logger.info("SipSessionManager", "startSipSession() trying to register account... sip endpoint = " + this.accountSettings.getSipEndpoint());

        // Set before the call so that a second start, or a reRegister, arriving before the
        // response is refused.
        this.registrationInProgress = true;
        final String endpoint = this.accountSettings.getSipEndpoint().trim();
        final String sipPassword = this.accountSettings.getSipPassword();
        final String sipRealm = this.accountSettings.getSipRealm();
        // The proxy setting is not part of the emptiness check, so an empty proxy still yields a
        // URI of this form.
        final String proxyUri = "sip:" + accountSettings.getSipProxy() + ";transport=tls;hide";
        final String sipRegistrar = this.accountSettings.getSipRegistrar();

        // The value addAccount emits is ignored. The session id comes only from the
        // ChatStatusEvent.
        this.sipService.addAccount(endpoint, sipPassword, sipRealm, sipRegistrar, proxyUri)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), (io.reactivex.functions.Consumer<Throwable>) error -> { this.registrationInProgress = false; this.publishState(); });
        // Runs right after subscribing, without waiting for the registration outcome.
        this.sessionController.registerDevice();
        this.sessionController.fetchMessageMap();
    }

    /**
     * Does nothing with no session.
     */
    final void stopSipSession() {
        if (!this.isSessionActive()) {
            return;
        }
        // Both the sign-out result and any sign-out error are dropped. Local state is cleared at
        // once, not when the sign-out finishes.
        this.sipService.signOutAccount(this.sessionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
        this.updateSessionId(-1);

        this.publishState();
    }

    /**
     * With no session this is just a start. With a session it signs out, waits one second after
     * the sign-out result and then starts again on the main thread. An error from the sign-out
     * also leads to a start.
     */
    final void restartSipSession2() {
        this.logger.info("SipSessionManager", "restartSipSession()");
        if (!this.isSessionActive()) {
            this.startSipSession2();
        }
        else {
            this.sipService.signOutAccount(this.sessionId)
                    .delay(1L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((io.reactivex.functions.Consumer<Integer>) result -> this.onRestartDelayElapsed(result), (io.reactivex.functions.Consumer<Throwable>) error -> this.startSipSession2());
            // Cleared synchronously, before the delayed start runs. Otherwise startSipSession2
            // would return early on the still-active session.
            this.updateSessionId(-1);
        }
    }

    private void onRestartDelayElapsed(final Integer result) throws Exception {
        this.startSipSession2();
    }

    /**
     * Acts only with an active session and no pending registration. The flag is cleared again by
     * the next registration event or by an error from reregister.
     */
    final void reRegister() {
        this.logger.info("SipSessionManager", "performSipReRegister isSipSessionActive = " + this.isSessionActive() + " isSipRegistrationInProgress = " + this.registrationInProgress);
        if (this.isSessionActive() && !this.registrationInProgress) {
            this.registrationInProgress = true;
            this.createReRegisterObservable(this.sessionId).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), (io.reactivex.functions.Consumer<Throwable>) error -> { this.registrationInProgress = false; this.publishState(); });
        }
    }

    private Observable<Integer> createReRegisterObservable(final int accountId) {
        return this.sipService.reregister(accountId)
                        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Handler posts run one at a time in arrival order, so events are handled sequentially on the
     * handler's thread.
     */
    private void postRegistrationResult(final ChatStatusEvent chatStatusEvent) {
        this.handler.post(() -> SipSessionManager.this.handleRegistrationResponse(chatStatusEvent));
    }

    /**
     * Every event clears registrationInProgress first. A user who is not logged in is signed out,
     * and a registered event stores the account id. A failure may schedule a first-login restart
     * and is then sorted by its status.
     */
    private void handleRegistrationResponse(final ChatStatusEvent chatStatusEvent) {
        this.registrationInProgress = false;
        final HttpStatus registerStatus = HttpStatus.fromCode(chatStatusEvent.statusCode);
        this.logger.info("SipSessionManager", "handleSipRegistrationResponse registerStatus = " + registerStatus + " accId = " + chatStatusEvent.accountId + " errCode = " + chatStatusEvent.statusCode + " errReason = " + chatStatusEvent.errorReason + " isUpdate = " + chatStatusEvent.isUpdate);

        // isDeviceIdleMode exists only from API 23, hence the version check. The value is only
        // logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final boolean idleMode = ((PowerManager) this.idleModeMonitor.context.getSystemService("power")).isDeviceIdleMode();

            this.idleModeMonitor.logger.info("Debugger", " Device idle mode: " + idleMode);
        }

        // The event's account id is recorded only so stopSipSession has something to sign out. The
        // checks below are then skipped.
        if (!this.sessionController.preferences.isRegistered()) {
            this.logger.info("SipSessionManager", "handleSipRegistrationResponse stopping sip session - user is not logged in");
            this.updateSessionId(chatStatusEvent.accountId);
            this.stopSipSession();
            return;
        }

        if (chatStatusEvent.registered) {
            // Clearing firstlogin here also makes any queued resetFirstLoginAndRestart return
            // without acting.
            this.accountSettings.setBoolean("firstlogin", false);
            this.updateSessionId(chatStatusEvent.accountId);
            this.publishState();
        }
        else {
            // A restart is queued on each failed event other than NOT_FOUND while firstlogin is
            // set, so several can pile up. The first one to run clears the flag, and the rest then
            // return early.
            if (registerStatus != HttpStatus.NOT_FOUND && this.accountSettings.defaultPrefs.getBoolean("firstlogin", false)) {
                // On first login, clear the flag and restart the session after a delay
                // 100000 ms is 100 seconds.
                this.handler.postDelayed(() -> this.resetFirstLoginAndRestart(), 100000L);
            }
            // For these two statuses sessionId is left as it was, so an active session still
            // counts as active.
            if (registerStatus == HttpStatus.BAD_GATEWAY || registerStatus == HttpStatus.SERVICE_UNWVAILABLE) {
                this.publishState();
                return;
            }
            if (registerStatus == HttpStatus.NOT_FOUND) {
                this.publishState();
                this.sessionController.onReRegisterStateChanged(true);
                return;
            }
            // A timeout restarts only when both the network and a session are present.
            if (registerStatus == HttpStatus.REQUEST_TIMEOUT && this.networkMonitor.isConnected() && this.isSessionActive()) {
                this.restartSipSession2();
                this.publishState();
                return;
            }
            // Other failures drop the session only while connected. When offline, sessionId is
            // kept, so onNetworkStateChanged re-registers it once the network returns.
            if (this.networkMonitor.isConnected()) {
                this.logger.info("SipSessionManager", "handleSipRegistrationResponse - deactivating sip session");
                this.updateSessionId(-1);
                this.publishState();
            }
        }
    }

    /**
     * Runs from the handler 100 seconds after a first-login failure. It does nothing if the flag
     * was cleared in the meantime.
     */
    private void resetFirstLoginAndRestart() {
        if (!this.accountSettings.defaultPrefs.getBoolean("firstlogin", false)) {
            return;
        }
        this.accountSettings.setBoolean("firstlogin", false);
        this.restartSipSession2();
    }

    /**
     * The names SessionManager and the call managers use.
     */
    final void startSipSession() {
        startSipSession2();
    }

    final void restartSipSession() {
        restartSipSession2();
    }

    /**
     * isRegistered and isEnabled both test only that sessionId is not -1. Neither looks at
     * registrationInProgress or at the network.
     */
    public final boolean isRegistered() {
        return isSessionActive();
    }

    public final boolean isEnabled() {
        return isSessionActive();
    }

    public final boolean isSessionActive() {
        return this.sessionId != -1;
    }

    /**
     * On reconnection an active session re-registers and a deferred start is retried. On
     * disconnection nothing is torn down, and the published state becomes STATE_OFFLINE.
     */
    private void onNetworkStateChanged(final boolean connected) {
        this.logger.info("SipSessionManager", "onNetworkStateChanged isNetworkAvailable = " + connected);
        if (connected) {
            if (this.isSessionActive()) {
                this.reRegister();
            }
            else if (this.pendingStart) {
                this.startSipSession2();
            }
        }
        this.publishState();
    }

    /**
     * The order of the checks matters. No network overrides everything, so a registration pending
     * while offline reads STATE_OFFLINE. Next, a pending registration reads STATE_CONNECTING even
     * when a session is active. Only then does the session decide between STATE_OFFLINE and
     * STATE_ONLINE.
     */
    public final ConnectionState getState() {
        if (!this.networkMonitor.isConnected()) {
            return ConnectionState.STATE_OFFLINE;
        }
        if (this.registrationInProgress) {
            return ConnectionState.STATE_CONNECTING;
        }
        if (!this.isSessionActive()) {
            return ConnectionState.STATE_OFFLINE;
        }
        return ConnectionState.STATE_ONLINE;
    }

    private void publishState() {
        this.stateSubject.onNext(this.getState());
    }
}
