/*
 * Coordinates user login, the SIP session and the local data that belongs to a user. Credential
 * login (performLogin) and token login (loginWithToken) run as observables. On success they store
 * the SIP settings in the shared ConfigRepository and wipe local files and tables when the user
 * changes. They then start or restart the SIP session, and the credential path also registers the
 * push token and fetches message maps. The constructor wires the reactive inputs: network-loss
 * toasts, push messages, a 10-minute SIP re-register timer, heartbeat results, and the SIP
 * client's active flag, which is forwarded to the heartbeat service. The "isregistered" preference
 * ties these together, because startSession and the re-register tick both check it before acting.
 */
package com.framework.core.sip;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.framework.core.UserCredentials;
import com.framework.core.common.CommonEvents;
import com.framework.core.common.filestorage.FileStorageManager;
import com.framework.core.common.filestorage.FileUtils;
import com.framework.core.db.room.chat.TableClearer;
import com.framework.core.logging.Logger;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.model.ProvisioningType;
import com.framework.core.push_message.PushMessageSource;
import com.framework.core.push_message.PushTokenSource;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.serverapi.response.LoginResponse;
import com.framework.core.serverapi.response.ServerResponse;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.heartbeat.HeartbeatResult;
import com.framework.core.sip.heartbeat.HeartbeatService;
import com.framework.core.timeout.Timeout;
import com.framework.core.util.NetworkUtils;
import com.framework.core.util.StringUtils;
import com.framework.ui.dialog.DialogUtils;
import com.obmerex.nmdirect.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class SessionManager {
    public final io.reactivex.subjects.BehaviorSubject<Boolean> loginStateSubject = io.reactivex.subjects.BehaviorSubject.createDefault(Boolean.FALSE);
    public final io.reactivex.subjects.PublishSubject<Object> reloginSubject = io.reactivex.subjects.PublishSubject.create();
    /** ConfigRepository's refreshSubject under this manager's name: one subject. */
    public final io.reactivex.subjects.PublishSubject<Object> refreshSubject;
    public final io.reactivex.subjects.PublishSubject<Object> logoutSubject = io.reactivex.subjects.PublishSubject.create();
    public final ConfigRepository preferences;
    public SipSessionManager sipClient;
    public ProvisioningRepository sessionSettings;
    /**
     * Serialized so that startReRegisterTimer may call onNext from the io thread of a login or
     * from the main thread without breaking the stream contract.
     */
    private final io.reactivex.subjects.Subject<Boolean> reRegisterTimerSubject = io.reactivex.subjects.PublishSubject.<Boolean>create().toSerialized();
    private Context context;
    private HeartbeatService connectionMonitor;
    private final FileStorageManager fileStorage;
    private final TableClearer tableClearer;
    private final UserCredentials serviceProvider;
    private final PushTokenSource pushTokenManager;
    private ServerApiClient serverApi;
    private Logger logger;

    public SessionManager(Context context, ServerApiClient serverApiClient, ProvisioningRepository sessionParamsStore, SipSessionManager sipSessionManager, NetworkStateManager networkStateManager, HeartbeatService connectionMonitor, ConfigRepository preferences, FileStorageManager fileStorageManager, TableClearer cacheStoreManager, UserCredentials serviceProvider, PushTokenSource pushTokenManager, PushMessageSource pushMessageManager, Scheduler scheduler, Logger logger) {
        this.context = context;
        serverApi = serverApiClient;
        sipClient = sipSessionManager;
        // Gives the SIP client a back-reference to this manager before any of the subscriptions
        // below can fire.
        sipClient.sessionController = this;
        sessionSettings = sessionParamsStore;
        this.connectionMonitor = connectionMonitor;
        this.preferences = preferences;
        refreshSubject = preferences.refreshSubject;
        fileStorage = fileStorageManager;
        tableClearer = cacheStoreManager;
        this.serviceProvider = serviceProvider;
        this.pushTokenManager = pushTokenManager;
        this.logger = logger;
        // Because stateSubject is a BehaviorSubject, this subscription gets the current flag at
        // once, so the toast appears during construction if the device is already offline.
        networkStateManager.stateSubject.hide().subscribe((io.reactivex.functions.Consumer<Boolean>) isAvailable -> showNetworkError(isAvailable));
        pushMessageManager.getMessages().doOnNext((io.reactivex.functions.Consumer<Bundle>) bundle -> logger.info("SessionManager", "on push message received"))
                .subscribe((io.reactivex.functions.Consumer<Bundle>) bundle -> handlePushBundle(bundle));
        // While the timer is active, the SIP session is re-registered every 10 minutes.
        this.reRegisterTimerSubject.distinctUntilChanged().doOnNext((io.reactivex.functions.Consumer<Boolean>) isActive ->
                logger.error("SessionManager", "reRegister timer " + (isActive ? "started" : "stopped"))
        ).switchMap(isActive -> {
            // distinctUntilChanged upstream means a repeated TRUE does not restart the interval,
            // and the first tick comes 10 minutes after activation, not immediately.
            if (isActive) {
                return Observable.interval(10L, TimeUnit.MINUTES);
            }
            // On FALSE, switchMap drops the running interval and switches to an empty stream, so
            // no further ticks arrive.
            return Observable.<Long>empty();
        }).observeOn(scheduler).subscribe((io.reactivex.functions.Consumer<Long>) tick -> performSipReRegister(tick),
                (io.reactivex.functions.Consumer<Throwable>) error -> logger.error("SessionManager", "Error reRegister sip", error));
        // Heartbeat results are handled on the main thread, where stopSession and the preference
        // wipes in handleHeartbeatResult run.
        this.connectionMonitor.resultSubject.hide().observeOn(AndroidSchedulers.mainThread()).subscribe((io.reactivex.functions.Consumer<HeartbeatResult>) result -> handleHeartbeatResult(result));
        // Mirrors each change of the SIP client's active flag into the heartbeat service's
        // tickSubject.
        this.sipClient.activeSubject.hide().observeOn(AndroidSchedulers.mainThread()).subscribe((io.reactivex.functions.Consumer<Boolean>) isActive -> onReRegisterStateChanged(isActive));
    }

    public final Observable<LoginResponse> login2(String username, String password) {
        return performLogin(username, password, false);
    }

    /** login2, under the name the credential login screen calls. */
    public final Observable<LoginResponse> loginWithCredentials(String username, String password) {
        return login2(username, password);
    }

    /**
     * ip and sipPort are read when the observable is built, not when it is subscribed. The server
     * call runs on Schedulers.io, and any exception it throws reaches the subscriber's onError
     * through Observable.create. The response is emitted whether or not login succeeded.
     */
    private Observable<LoginResponse> performLogin(String username, String password, boolean hackToManagePushTokenWithoutDefaultPush) {
        String ip = sessionSettings.getProvisioningAddress(username);
        String sipPort = NetworkUtils.getWifiIpAddress(context);
        return Observable.create((ObservableOnSubscribe<LoginResponse>) emitter -> {
            logger.info("SessionManager", "login() username = ");
            LoginResponse result = serverApi.login(ip, sipPort, "80", password);
            logger.info("SessionManager", "login() isSuccess = " + result.isLoginSuccessful() + " error message = " + result.messageVersion);
            if (result.isLoginSuccessful()) {
                setRegistered(true);
                logger.info("SessionManager", "login() user successfully logged in with sipEndpoint = " + result.sipEndpoint + " sipSessionId = " + result.sipSessionId + " sip server = " + result.sipServer + " sip realm = " + result.sipRealm);
                // The previous username state must be read here, before
                // preferences.setUsername(ip) below overwrites it.
                boolean property = sessionSettings.hasUsername();
                String savedUsername = sessionSettings.session.getUsername();
                preferences.setLong("max_lockbox_size", result.lockBoxSize);
                // True when any stored SIP field differed from the response; it decides the
                // restart below.
                boolean shouldRestart = saveSipSettings(result);
                preferences.setUsername(ip);
                // The password is kept only when the session requires one, and a null password is
                // stored as "".
                if (sessionSettings.session.isPasswordRequired()) {
                    preferences.setSecureString("password", password == null ? "" : password);
                }
                // Files and tables are wiped on a first login, or when ip differs from the saved
                // value; for example, a saved "a" and an ip of "b" clear everything.
                if (!property || !ip.equals(savedUsername)) {
                    clearSessionData();
                }
                // A first login starts a full session. Otherwise the SIP session restarts only if
                // it is active and its settings changed, or if the flag forces it.
                if (!property) {
                    startSession(false);
                } else if ((sipClient.isSessionActive() && shouldRestart) || hackToManagePushTokenWithoutDefaultPush) {
                    sipClient.restartSipSession();
                }
                // When the push token arrives it is logged, saved and sent to the server by
                // registerDevice. A token error is logged, and the empty consumer then swallows
                // it.
                pushTokenManager.getTokens().doOnSuccess((io.reactivex.functions.Consumer<String>) token -> onPushTokenReceived(token))
                        .doOnError((io.reactivex.functions.Consumer<Throwable>) error -> onPushRegisterError(error))
                        .subscribe((io.reactivex.functions.Consumer<String>) token -> savePushToken(token), io.reactivex.internal.functions.Functions.emptyConsumer());
                // Uses the SIP session id that saveSipSettings stored above.
                fetchMessageMap();
            }
            emitter.onNext(result);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Clears the "isregistered" flag, so later re-register ticks skip reRegister even though the
     * timer keeps running.
     */
    public final void stopSession() {
        if (sessionSettings.config == ProvisioningType.SSO) {
            preferences.setString("key_jwt", "");
        }
        setRegistered(false);
        logger.error("SessionManager", "stopSession");
        sipClient.stopSipSession();
        loginStateSubject.onNext(Boolean.FALSE);
    }

    /**
     * Applies only to non-SSO configurations with a saved username. It repeats performLogin with
     * the stored username and saved password, and drops both the result and any error.
     */
    public final void performSilentLogin2(boolean hackToManagePushTokenWithoutDefaultPush) {
        logger.info("SessionManager", "performSilentLogin()");
        if (!ProvisioningType.SSO.equals(sessionSettings.config)) {
            if (!sessionSettings.hasUsername()) {
                return;
            }
            performLogin(sessionSettings.session.getUsername(), sessionSettings.getSavedPassword(), hackToManagePushTokenWithoutDefaultPush).observeOn(AndroidSchedulers.mainThread()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
        }
    }

    /**
     * Without subscribeOn, the JWT server call runs on whatever thread subscribes. On success, an
     * invalid token clears the stored JWT. A non-empty username is saved if no user was stored, or
     * if it equals the stored one ignoring case: with "Bob" stored, "bob" is saved and "carol"
     * saves nothing.
     */
    public final Observable<LoginResponse> loginWithToken(String jwt) {
        return Observable.create((ObservableOnSubscribe<LoginResponse>) emitter -> {
            LoginResponse result = serverApi.loginWithJwt(jwt);
            if (result.isLoginSuccessful()) {
                if (result.isTokenInvalid()) {
                    preferences.setString("key_jwt", "");
                } else if (!StringUtils.isEmpty(result.username)) {
                    boolean hasUsername = sessionSettings.hasUsername();
                    String currentUser = sessionSettings.session.getUsername();
                    if (!hasUsername) {
                        clearSessionData();
                        saveLoginResult(jwt, result);
                    }
                    // hasUsername is the local value read before saving, so the first-user branch
                    // above does not save a second time here.
                    if (hasUsername && currentUser.equalsIgnoreCase(result.username)) {
                        saveLoginResult(jwt, result);
                    }
                }
            }
            emitter.onNext(result);
            emitter.onComplete();
        });
    }

    /**
     * Order matters: the registered flag and username must be written before startSession, which
     * returns early without them. key_jwt_time records the save moment in epoch milliseconds.
     */
    public final void saveLoginResult(String jwt, LoginResponse result) {
        boolean hasUsername = sessionSettings.hasUsername();
        String currentUser = sessionSettings.session.getUsername();
        if (hasUsername && !currentUser.equalsIgnoreCase(result.username)) {
            clearSessionData();
        }
        setRegistered(true);
        preferences.setLong("max_lockbox_size", result.lockBoxSize);
        saveSipSettings(result);
        preferences.setBoolean("password_required", false);
        preferences.setLockDelay(new Timeout.Infinite());
        preferences.setString("key_jwt", jwt);
        preferences.setLong("key_jwt_time", Calendar.getInstance().getTimeInMillis());
        preferences.setUsername(result.username);
        startSession(false);
    }

    /**
     * Returns without effect unless a username is saved and the registered flag is set. On TRUE,
     * startReRegisterTimer only starts the interval once, thanks to distinctUntilChanged. With
     * needRelogin, a silent login follows when no password is required or the lock delay is
     * infinite.
     */
    public final void startSession(boolean needRelogin) {
        logger.info("SessionManager", "startSession()");
        if (!sessionSettings.hasUsername() || !preferences.isRegistered()) {
            return;
        }
        sipClient.startSipSession();
        loginStateSubject.onNext(Boolean.TRUE);
        startReRegisterTimer();
        if (needRelogin && (!preferences.isPasswordRequired() || (preferences.getLockDelay() instanceof Timeout.Infinite))) {
            performSilentLogin2(false);
        }
    }

    final void fetchMessageMap() {
        String realm = preferences.getSipRealm();
        // Integer.parseInt throws NumberFormatException on the caller's thread if the stored
        // session id is empty or not numeric, before any request is made.
        int sessionId = Integer.parseInt(preferences.getSipSessionId());
        String username = preferences.getUsername();
        Observable.create((ObservableOnSubscribe<ServerResponse>) emitter -> {
            emitter.onNext(serverApi.getConfigurableAccountSpecifics(" ", realm, sessionId, username));
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<ServerResponse>) response -> storeMessageMap(response), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    private void storeMessageMap(ServerResponse response) {
        // Maps are stored only when smi is 100, and a null map keeps whatever value was stored
        // under its key before.
        if (response.status.smi == 100) {
            if (response.firstMap != null) {
                preferences.setJsonMap(response.firstMap, "key_message_map_g");
            }
            if (response.secondMap != null) {
                preferences.setJsonMap(response.secondMap, "key_message_map_u");
            }
            if (response.thirdMap != null) {
                preferences.setJsonMap(response.thirdMap, "key_message_map_r");
            }
        }
    }

    /**
     * Sends device properties to the server: the push token, device type, locale, app name, OS
     * release and app version, keyed by names from string resources. The same parseInt
     * precondition on the session id applies. The response and any error are ignored.
     */
    public final void registerDevice() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        String realm = preferences.getSipRealm();
        int sessionId = Integer.parseInt(preferences.getSipSessionId());
        String username = preferences.getUsername();
        Map<String, String> props = new HashMap<>();
        props.put(context.getResources().getString(R.string.direct_PUSH_ID_PROPERTY_NAME), preferences.defaultPrefs.getString("push_token", ""));
        props.put(context.getResources().getString(R.string.direct_DEVICE_TYPE_PROPERTY_NAME), context.getResources().getString(R.string.direct_DEVICE_TYPE_PROPERTY_VALUE));
        props.put(context.getResources().getString(R.string.direct_DEVICE_LANGUAGE_PROPERTY_NAME), Locale.getDefault().toString());
        props.put(context.getResources().getString(R.string.direct_APP_NAME_PROPERTY_NAME), serviceProvider.appName);
        props.put(context.getResources().getString(R.string.direct_OS_VERSION_PROPERTY_NAME), Build.VERSION.RELEASE);
        props.put(context.getResources().getString(R.string.direct_APP_VERSION_PROPERTY_NAME), "4.3.8");
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            emitter.onNext(serverApi.setSipSessionDataProperty(androidId, realm, sessionId, username, props));
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Compares seven SIP fields with the stored values, treating null as "". It writes only the
     * fields that differ, the password through secure storage, and returns true if any were
     * written. For example, a response where only the proxy changed writes one value and returns
     * true. A null result returns false.
     */
    private boolean saveSipSettings(LoginResponse result) {
        boolean ivrUpdateRequired = false;
        if (result != null) {
            String sipSessionId = result.sipSessionId == null ? "" : result.sipSessionId;
            if (!preferences.getSipSessionId().equals(sipSessionId)) {
                preferences.setString("sip session id", sipSessionId);
                ivrUpdateRequired = true;
            }
            String sipPassword = result.sipPassword == null ? "" : result.sipPassword;
            if (!preferences.getSipPassword().equals(sipPassword)) {
                preferences.setSecureString("sip password", sipPassword);
                ivrUpdateRequired = true;
            }
            String sipRealm = result.sipRealm == null ? "" : result.sipRealm;
            if (!preferences.getSipRealm().equals(sipRealm)) {
                preferences.setString("sip realm", sipRealm);
                ivrUpdateRequired = true;
            }
            String sipProxy = result.sipProxy == null ? "" : result.sipProxy;
            if (!preferences.getSipProxy().equals(sipProxy)) {
                preferences.setString("sip proxy", sipProxy);
                ivrUpdateRequired = true;
            }
            String sipEndpoint = result.sipEndpoint == null ? "" : result.sipEndpoint;
            if (!preferences.getSipEndpoint().equals(sipEndpoint)) {
                preferences.setString("sip endpoint", sipEndpoint);
                ivrUpdateRequired = true;
            }
            String sipServer = result.sipServer == null ? "" : result.sipServer;
            if (!preferences.getSipRegistrar().equals(sipServer)) {
                preferences.setString("sip registrar", sipServer);
                ivrUpdateRequired = true;
            }
            String contactDomain = result.contactDomain == null ? "" : result.contactDomain;
            if (!preferences.getContactDomain().equals(contactDomain)) {
                preferences.setString("contact_domain", contactDomain);
                ivrUpdateRequired = true;
            }
        }
        return ivrUpdateRequired;
    }

    private void onPushTokenReceived(String token) throws Exception {
        logger.info("SessionManager", "On push token received: ".concat(String.valueOf(token)));
    }

    private void onPushRegisterError(Throwable throwable) throws Exception {
        logger.error("SessionManager", "Error register for push messages", throwable);
    }

    private void setRegistered(boolean registered) {
        preferences.setBoolean("isregistered", registered);
    }

    /**
     * Deletes everything under the storage files path and clears all database tables.
     */
    private void clearSessionData() {
        FileUtils.deleteContents(fileStorage.storage.filesPath());
        tableClearer.clearAllTables();
    }

    private void startReRegisterTimer() {
        reRegisterTimerSubject.onNext(Boolean.TRUE);
    }

    /**
     * A toast is shown only when connectivity is lost; regaining it shows nothing.
     */
    private void showNetworkError(boolean isNetworkAvailable) {
        if (!isNetworkAvailable) {
            DialogUtils.showToast(context, context.getResources().getString(R.string.direct_network_loss));
        }
    }

    /**
     * On InvalidUserResult the steps run in order: stopSession writes its flags, both preference
     * stores are cleared, refreshSubject is notified, local files and tables are deleted, and
     * logoutSubject tells subscribers the user is gone. A SuccessResult triggers a relogin event
     * only when ivrUpdateParam is exactly "1".
     */
    private void handleHeartbeatResult(HeartbeatResult heartbeatResult) throws Exception {
        if (heartbeatResult instanceof HeartbeatResult.SuccessResult) {
            if ("1".equals(((HeartbeatResult.SuccessResult) heartbeatResult).ivrUpdateParam)) {
                reloginSubject.onNext(CommonEvents.INSTANCE);
            }
        } else if (heartbeatResult instanceof HeartbeatResult.InvalidUserResult) {
            stopSession();
            ConfigRepository configRepository = preferences;
            configRepository.defaultPrefs.edit().clear().apply();
            configRepository.securePrefs.edit().clear().apply();
            configRepository.refreshSubject.onNext(CommonEvents.INSTANCE);
            clearSessionData();
            logoutSubject.onNext(CommonEvents.INSTANCE);
        } else if (heartbeatResult instanceof HeartbeatResult.InvalidSipSessionIdResult) {
            performSilentLogin2(false);
        } else if (heartbeatResult instanceof HeartbeatResult.UnknownErrorResult) {
            logger.error("SessionManager", "Error while heartbeat", ((HeartbeatResult.UnknownErrorResult) heartbeatResult).error);
        } else {
            logger.debug("SessionManager", "Unreachable situation. Unknown result: ".concat(String.valueOf(heartbeatResult)));
        }
    }

    void onReRegisterStateChanged(Boolean isActive) {
        if (isActive.booleanValue()) {
            connectionMonitor.tickSubject.onNext(Boolean.TRUE);
        } else {
            connectionMonitor.tickSubject.onNext(Boolean.FALSE);
        }
    }

    /**
     * The token is stored first, because registerDevice reads "push_token" when it builds its
     * properties.
     */
    private void savePushToken(String token) {
        preferences.setString("push_token", token);
        registerDevice();
    }

    /**
     * Runs on the scheduler passed to the constructor, and skips reRegister while the user is not
     * registered.
     */
    private void performSipReRegister(Long aLong) throws Exception {
        logger.info("SessionManager", "performSipReRegister()");
        if (preferences.isRegistered()) {
            sipClient.reRegister();
        }
    }

    private void handlePushBundle(Bundle bundle) throws Exception {
    }
}
