/*
 * Wraps the PJSUA2 native SIP library behind the SipService interface: the constructor loads the
 * library and starts an endpoint with a TLS transport, addAccount registers a single account, and
 * call, chat, messaging and audio operations then act on that account. Callbacks from SipAccount
 * and SipCall listeners are pushed into four PublishSubjects, which callers see as read-only
 * Observables. Active calls live in one map keyed by call id, shared by the callbacks and the
 * public operations. Most operations are deferred and run only when their Observable is
 * subscribed, emitting 1 on success. They fail with an error when the endpoint never started or no
 * account is held.
 */
package com.framework.core.voip.pjsip;

import com.framework.core.common.PjResource;
import com.framework.core.common.functional.Optional;
import com.framework.core.logging.Logger;
import com.framework.core.sip.ChatStatusEvent;
import com.framework.core.sip.CallEvent;
import com.framework.core.sip.IncomingCallEvent;
import com.framework.core.sip.SessionParams;
import com.framework.core.sip2.AccountData;
import com.framework.core.sip2.SipService;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountSipConfig;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaPlayer;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.pjsip.pjsua2.SipTxOption;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;

public class PjsipSipService implements SipService {
    private static final String TAG = "d";
    /**
     * A PublishSubject only delivers events raised after a subscriber joins, so incoming calls
     * signalled before subscription are not replayed.
     */
    private final io.reactivex.subjects.PublishSubject<IncomingCallEvent> incomingCallSubject = io.reactivex.subjects.PublishSubject.create();
    private final io.reactivex.subjects.PublishSubject<CallEvent> callEventSubject = io.reactivex.subjects.PublishSubject.create();
    private final io.reactivex.subjects.PublishSubject<SessionParams> sessionParamsSubject = io.reactivex.subjects.PublishSubject.create();
    private final io.reactivex.subjects.PublishSubject<ChatStatusEvent> chatStatusSubject = io.reactivex.subjects.PublishSubject.create();
    /**
     * Stays empty if any constructor step fails, so every operation that checks it then fails with
     * "Not initialized".
     */
    private Optional<Endpoint> endpointHolder = Optional.empty();
    /**
     * Holds at most one account; addAccount replaces it and releaseAccount clears it.
     */
    private Optional<SipAccount> accountHolder = Optional.empty();
    /**
     * Holds both incoming and outgoing calls; whenever an id is reused, the displaced wrapper is
     * deleted so the map owns each stored SipCall.
     */
    private final Map<Integer, SipCall> calls = new HashMap();
    /**
     * The single ring or music player; starting a new one always releases the previous one first.
     */
    private Optional<AudioMediaPlayer> ringPlayerHolder = Optional.empty();
    /**
     * Forwards registration and message events from the account straight to the matching subjects.
     */
    private final SipAccount.AccountListener accountListener = new SipAccount.AccountListener() {
        @Override
        public final void onRegState2(ChatStatusEvent e) {
            PjsipSipService.this.chatStatusSubject.onNext(e);
        }

        @Override
        public final void onInstantMessage2(CallEvent e) {
            PjsipSipService.this.callEventSubject.onNext(e);
        }

        @Override
        public final void onIncomingCall2(int callId, final String message) {
            // Subscribing with no scheduler runs the action on the callback's own thread; the
            // error consumer logs failures instead of letting them escape into the native
            // callback.
            io.reactivex.Completable.fromAction(()-> {
                handleIncomingCall(callId, message);
            })
                    .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, err -> onIncomingCallError(err));
        }

        // Returns quietly when no endpoint or account exists. For message
        // "...\r\nswnchat:chat=1\r\n\r\nhello", splitting on "\n\r\n" gives exactly two parts, the
        // body "hello" and header "chat=1", so the event body becomes "hello\n\rswnchat:chat=1;".
        // When the separator is missing or appears more than once, the body stays empty and no
        // header is appended.
        private void handleIncomingCall(final int callId, final String message) throws Exception {
            final Endpoint endpoint = PjsipSipService.this.endpointHolder.value;
            if (endpoint == null) {
                return;
            }
            final SipAccount account = accountHolder.value;
            if (account == null) {
                return;
            }

            final SipCall call = new SipCall(account, callId, endpoint, logger, callListener);
            try {
                final String remoteUri = call.getInfo().getRemoteUri();
                final String[] splitter = message.split("\n\r\n");
                String body = "";
                if (splitter.length == 2) {
                    body = splitter[1];

                    // Find index a chat header
                    String header = findChatHeader(message);
                    if (header != null) {
                        body = String.format("%s\n\rswnchat:%s;", body, header);
                    }

                }
                final IncomingCallEvent event = new IncomingCallEvent(callId, remoteUri,body);
                // A new wrapper for an id already in the map displaces the old one, which is
                // deleted here.
                final SipCall old = calls.put(callId, call);
                if (old != null) {
                    old.delete();
                }
                incomingCallSubject.onNext(event);
            } catch (final Exception ex) {
                logger.error(TAG, "Error onIncomingCall", ex);
                call.delete();
            }
        }

        private void onIncomingCallError(Throwable ex) throws Exception {
            logger.error(TAG, "Error onIncomingCall", ex);
        }
    };
    private final SipCall.CallListener callListener = new SipCall.CallListener() {
        @Override
        public final void onCallState2(final SessionParams sessionParams) {
            io.reactivex.Completable.fromAction(()-> {
                handleCallState(sessionParams);
            })
                    .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, err -> handleCallStateError(err));
        }

        // Looks the call up by sessionParams.port and ignores states for calls not in the map,
        // such as calls already dropped by releaseCalls. A confirmed call stops the ringtone. A
        // disconnected call is removed and deleted. The params are forwarded in both cases.
        private void handleCallState(final SessionParams sessionParams) throws Exception {
            final Endpoint endpoint = PjsipSipService.this.endpointHolder.value;
            if (endpoint == null) {
                return;
            }
            final SipAccount account = accountHolder.value;
            if (account == null) {
                return;
            }

            final SipCall call = calls.get(sessionParams.port);
            if (call == null) {
                return;
            }

            if (call.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                PjsipSipService.this.releaseRingAudioMediaPlayer();
            }

            if (call.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                // Removed from the map before deletion, so no later lookup or connectCalls pass
                // reaches a deleted wrapper.
                calls.remove(sessionParams.port);
                PjsipSipService.this.releaseCall(call);
            }

            // Emitted after the cleanup, so subscribers still learn of the disconnect although the
            // call is gone from the map.
            PjsipSipService.this.sessionParamsSubject.onNext(sessionParams);
        }

        private void handleCallStateError(Throwable ex) throws Exception {
            logger.error(TAG, "Error onCallState", ex);
        }

        @Override
        public final void onMediaReady() {
            io.reactivex.Completable.fromAction(() -> {
                connectCalls();
            })
                    .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, err -> onCallMediaStateError(err));
        }

        // Bridges every ordered pair of distinct calls by sending the first call's audio to the
        // second. With calls 1, 2 and 3 the pairs (1,2), (1,3), (2,1), (2,3), (3,1) and (3,2) give
        // six startTransmit calls, so each party hears the other two. Recording the peer id in
        // connectedCallIds makes later passes skip pairs already joined. Pairs lacking media are
        // left for the next onMediaReady.
        private void connectCalls() throws Exception {

            for (final Map.Entry<Integer, SipCall> entry : PjsipSipService.this.calls.entrySet()) {
                for (final Map.Entry<Integer, SipCall> item : PjsipSipService.this.calls.entrySet()) {

                    // Skipping the call's own entry keeps its audio from being sent back to
                    // itself.
                    if (entry.getKey().equals(item.getKey())) {
                        continue;
                    }
                    final SipCall first = entry.getValue();
                    final SipCall second = item.getValue();
                    try {
                        final int otherId = second.getId();
                        // To avoid duplication we check if a call was connected
                        if (first.connectedCallIds.contains(otherId)) {
                            continue;
                        }
                        final AudioMedia firstMedia = first.audioMedia.value;
                        if (firstMedia == null) {
                            continue;
                        }
                        final AudioMedia secondMedia = second.audioMedia.value;
                        if (secondMedia == null) {
                            // Second call has no media yet: leave the pair unconnected
                            first.connectedCallIds.remove(otherId);
                            continue;
                        }

                        firstMedia.startTransmit(secondMedia);
                        first.connectedCallIds.add(otherId);
                    } catch (final Exception ex) {
                        first.logger.error(SipCall.TAG, "Error connectCall", ex);
                    }
                }
            }
        }

        private void onCallMediaStateError(Throwable ex) throws Exception {
            logger.error(TAG, "Error onCallMediaState", ex);
        }
    };
    private final Logger logger;

    /**
     * Steps run in a fixed order: load the native library, libCreate, libInit, TLS transport,
     * libStart. Any failure is logged, the endpoint is deleted when it exists, and the constructor
     * returns without throwing, leaving the service unusable.
     */
    public PjsipSipService(final Logger logger) {
        this.logger = logger;
        this.logger.info(PjsipSipService.TAG, "init");
        try {
            System.loadLibrary("pjsua2");
            this.logger.info(PjsipSipService.TAG, "pjsua2 library loaded");
        } catch (final Throwable ex) {
            this.logger.error(PjsipSipService.TAG, "Error loadLibrary", ex);
            return;
        }

        final Endpoint endpoint = new Endpoint();
        try {
            endpoint.libCreate();
            this.logger.info(PjsipSipService.TAG, "Endpoint created");
        } catch (final Exception error) {
            this.logger.error(PjsipSipService.TAG, "Error libCreate", error);
            endpoint.delete();
            return;
        }

        // The EpConfig is deleted when the try block ends, once libInit has consumed it.
        try (final PjResource<EpConfig> epConfig = new PjResource<>(new EpConfig(), EpConfig::delete)) {
            endpoint.libInit((EpConfig) epConfig.value);
            this.logger.info(PjsipSipService.TAG, "Library initializated");
        } catch (final Exception error) {
            this.logger.error(TAG, "Error libInit", error);
            endpoint.delete();
            return;
        }
        try (final PjResource<TransportConfig> transportConfig = new PjResource<>(new TransportConfig(), TransportConfig::delete)) {
            // This is the single transport the endpoint gets, so the accounts registered later
            // reach their servers over TLS.
            endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, (TransportConfig) transportConfig.value);
            this.logger.info(PjsipSipService.TAG, "Transport created");
        } catch (final Exception error) {
            this.logger.error(TAG, "Error transportCreate", error);
            endpoint.delete();
            return;
        }
        try {
            endpoint.libStart();
            this.logger.info(PjsipSipService.TAG, "Library started");
        } catch (final Exception error) {
            this.logger.error(PjsipSipService.TAG, "Error libStart", error);
            endpoint.delete();
            return;
        }
        // Published only after every step has succeeded.
        this.endpointHolder = Optional.of(endpoint);
    }

    @Override
    protected void finalize() throws Throwable {
        this.logger.info(PjsipSipService.TAG, "finalize");
        this.logger.info(PjsipSipService.TAG, "releaseEndpoint");
        releaseAccount();
        releaseRingAudioMediaPlayer();
        this.endpointHolder.ifPresent(this::destroyEndpoint);
        this.endpointHolder = Optional.empty();
        this.logger.info(PjsipSipService.TAG, "Endpoint released");
        super.finalize();
    }

    /**
     * The Java wrapper is deleted even when libDestroy fails.
     */
    private void destroyEndpoint(final Endpoint endpoint) {
        try {
            endpoint.libDestroy();
        } catch (final Exception ex) {
            logger.error(PjsipSipService.TAG, "Error libDestroy", ex);
        }
        endpoint.delete();
    }

    /**
     * Does nothing beyond logging when no player is held.
     */
    private void releaseRingAudioMediaPlayer() {
        this.logger.info(PjsipSipService.TAG, "releaseRingAudioMediaPlayer");
        this.ringPlayerHolder.ifPresent(this::releasePlayer);
        this.ringPlayerHolder = Optional.empty();
    }

    /**
     * Disconnects the player from the playback device only while an endpoint exists, then deletes
     * the player in every case.
     */
    private void releasePlayer(AudioMediaPlayer player)
   {
       endpointHolder.ifPresent( (endpoint)->{
           try {
               player.stopTransmit(endpoint.audDevManager().getPlaybackDevMedia());
           } catch (final Exception ex) {
               logger.error(PjsipSipService.TAG, "Error stopTransmit", ex);
           }
       })  ;
        player.delete();
    }

    /**
     * Deletes the call wrappers before shutting down the account they belong to, then clears the
     * holder.
     */
    private void releaseAccount() {
        this.logger.info(PjsipSipService.TAG, "releaseAccount");
        releaseCalls();
        accountHolder.ifPresent(PjsipSipService::shutdownAccount);
        this.accountHolder = Optional.empty();
        this.logger.info(PjsipSipService.TAG, "Account released");
    }

    private static void shutdownAccount(SipAccount account){
        account.shutdown();
        account.delete();
    };

    private void releaseCalls() {
        this.logger.info(PjsipSipService.TAG, "releaseCalls");
        // Wrappers are deleted without a hangup; hangupAll sends the hangups itself before calling
        // this.
        for (final Map.Entry<Integer, SipCall> entry : this.calls.entrySet()) {
            this.releaseCall(entry.getValue());
        }
        // Cleared after the loop rather than removed entry by entry, which would break the
        // iteration.
        this.calls.clear();
    }

    private void releaseCall(final SipCall call) {
        this.logger.info(PjsipSipService.TAG, "releaseCall");
        call.delete();
    }

    @Override
    public final Observable<IncomingCallEvent> getStateObservable() {
        // hide() keeps callers from casting back to the subject and pushing events of their own.
        return this.incomingCallSubject.hide();
    }

    @Override
    public final Observable<CallEvent> getCallEvents() {
        return this.callEventSubject.hide();
    }

    @Override
    public final Observable<ChatStatusEvent> getRegistrationEvents() {
        return this.chatStatusSubject.hide();
    }

    @Override
    public final Observable<SessionParams> getMessageEvents() {
        return this.sessionParamsSubject.hide();
    }

    @Override
    public final Observable<Integer> addAccount(final String userName, final String password,
                                                final String displayName, final String sipAddress, final String proxy) {
        // Runs once per subscription and emits 1 when registration setup succeeds. The existing
        // account and its calls are released before the new config is built. A failure after that
        // point therefore leaves the service with no account.
        return io.reactivex.Completable.fromAction(() -> {
            logger.info(PjsipSipService.TAG, "registerAccount");

            checkEndpointReady();
            releaseAccount();

            try (final PjResource<AccountConfig> config = new PjResource<>(new AccountConfig(),
                    AccountConfig::delete)) {
                final String idUri = buildSipUri(userName, displayName);
                ((AccountConfig) config.value).setIdUri(idUri);

                final String regUri = String.format("sip:%s", sipAddress);
                ((AccountConfig) config.value).getRegConfig().setRegistrarUri(regUri);

                final AccountSipConfig sipConfig = ((AccountConfig) config.value).getSipConfig();
                // A digest credential with realm "*" answers an authentication challenge from any
                // realm.
                sipConfig.getAuthCreds().add(new AuthCredInfo("digest", "*", userName, 0, password));
                final StringVector proxyVector = new StringVector();
                // Exactly one proxy is configured, taken as given from the proxy argument.
                proxyVector.add(proxy);
                sipConfig.setProxies(proxyVector);

                // A failed create deletes the account and rethrows. The holder is set only after
                // success.
                final SipAccount account = new SipAccount(logger, accountListener);
                try {
                    account.create((AccountConfig) config.value);
                } catch (final Exception e) {
                    logger.error(TAG, "Error create account", e);
                    account.delete();
                    throw e;
                }

                accountHolder = Optional.of(account);

                logger.info(PjsipSipService.TAG, "Account created");
            } catch (final Exception ex) {
                logger.error(TAG, "Error create account config", ex);
                // Rethrowing turns the failure into onError for the subscriber.
                throw ex;
            }
        }).toSingleDefault(Integer.valueOf(1)).toObservable();
    }

    @Override
    public final Observable<Integer> reregister(final int account) {
        // Sends a fresh registration for the held account; it fails when no account is held.
        return io.reactivex.Completable.fromAction(this::reregisterAccountInternal).toSingleDefault(Integer.valueOf(1)).toObservable();
    }

    private void reregisterAccountInternal() throws Exception {
        logger.info(TAG, "reRegisterAccount");

        checkEndpointReady();

        accountHolder.orElseThrow(accountNotRegisteredError()).setRegistration(true);
    }

    @Override
    public final Observable<Integer> signOutAccount(final int account) {
        // Signing out drops all calls and the account through releaseAccount.
        return io.reactivex.Completable.fromAction(this::signOutAccountInternal).toSingleDefault(Integer.valueOf(1)).toObservable();
    }

    private void signOutAccountInternal() throws Exception {
        logger.info(TAG, "signoutAccount");

        checkEndpointReady();

        releaseAccount();
    }

    @Override
    public final Observable<Integer> answerCall(final int callId) {
        return io.reactivex.Completable.fromAction(() -> answerCallInternal(callId)).toSingleDefault(Integer.valueOf(1)).toObservable();
    }

    /**
     * Answers with 200 OK. The call must already be in the map, which handleIncomingCall ensures
     * for incoming calls.
     */
    private void answerCallInternal(final int callId) throws Exception {
        logger.info(TAG, "answerCall");

        checkEndpointReady();
        checkAccountRegistered();

        final SipCall call = calls.get(callId);
        if (call == null) {
            throw callNotFoundError();
        }

        try (final PjResource<CallOpParam> param = new PjResource<>(new CallOpParam(),
                CallOpParam::delete)) {
            ((CallOpParam) param.value).setStatusCode(pjsip_status_code.PJSIP_SC_OK);
            call.answer((CallOpParam) param.value);
        } catch (final Exception ex) {
            logger.error(TAG, "Error answerCall", ex);
            throw ex;
        }
    }

    @Override
    public final Observable<Integer> rejectCall(final int callId) {
        // Rejection is a hangup through hangupCall; defer builds that Observable anew for each
        // subscriber.
        return Observable.defer((Callable<ObservableSource<? extends Integer>>) () -> rejectCallInternal(callId));
    }

    private ObservableSource rejectCallInternal(final int callId) throws Exception {
        logger.info(TAG, "rejectCall");

        return hangupCall(callId);
    }

    @Override
    public final Observable<Integer> answerAndHangup(final int callId) {
        // The hangup starts only after the answer emits its 1, so if answering fails the hangup
        // never runs.
        return Observable.defer((Callable<ObservableSource<? extends Integer>>) () -> this.answerAndHangupInternal(callId))
                .flatMap(integer -> rejectCallById(callId, integer), Integer.MAX_VALUE);
    }

    private ObservableSource answerAndHangupInternal(final int callId) throws Exception {
        logger.info(TAG, "answerAndHangupCall");

        return answerCall(callId);
    }

    private ObservableSource rejectCallById(final int callId, final Integer integer)  throws Exception {
        return hangupCall(callId);
    }

    @Override
    public final Observable<Integer> makeCall(int accountId, String number) {
        return io.reactivex.Completable.fromAction(() -> makeCallInternal(accountId, number)).toSingleDefault(Integer.valueOf(1)).toObservable();
    }

    /**
     * The account id passed in must match the held account's id, or the call fails with "Wrong
     * account". CallOpParam(true) uses the library's default call settings.
     */
    private void makeCallInternal(int accountId, String number) throws Exception {
        logger.info(TAG, "makeCall");

        final Endpoint endpoint = endpointHolder.orElseThrow(notInitializedError());
        final SipAccount account = accountHolder.orElseThrow(accountNotRegisteredError());

        if (account.getId() != accountId) {
            throw wrongAccountError();
        }

        final SipCall call = new SipCall(account, endpoint, logger, callListener);
        try (final PjResource<CallOpParam> param = new PjResource<>(new CallOpParam(true), CallOpParam::delete)) {
            call.makeCall(number, (CallOpParam) param.value);

            // The id is read after makeCall, once the library has assigned the call one, and the
            // call is filed under it. A displaced wrapper with the same id is deleted.
            final SipCall oldCall = calls.put(call.getId(), call);
            if (oldCall != null) {
                oldCall.delete();
            }
        } catch (final Exception ex) {
            logger.error(TAG, "Error makeCall", ex);
            // A failed call is deleted and never enters the map.
            call.delete();
            throw ex;
        }
    }

    @Override
    public final Observable<Integer> sendChatInvite(AccountData data) {
        return io.reactivex.Completable.fromAction(() -> sendChatInviteInternal(data)).toSingleDefault(Integer.valueOf(1)).toObservable();
    }

    /**
     * Builds one "swnchat" header carrying chat, organizer, sender, joinCall ("1" or "0") and name
     * as key=value pairs. It attaches the header to the call options and places one call per user
     * name at sip:user@domain. Because the options map is a HashMap, the pair order in the header
     * is not fixed.
     */
    private void sendChatInviteInternal(AccountData data) throws Exception {
        logger.info(TAG, "makeChatCall");

        final Endpoint endpoint = endpointHolder.orElseThrow(notInitializedError());
        final SipAccount account = accountHolder.orElseThrow(accountNotRegisteredError());

        if (account.getId() != data.accountId) {
            throw wrongAccountError();
        }

        try (final PjResource<CallOpParam> param = new PjResource<>(new CallOpParam(true), CallOpParam::delete)) {
            final SipHeader sipHeader = new SipHeader();
            sipHeader.setHName("swnchat");
            Map<String, String> optionsMap = new HashMap<>();
            optionsMap.put("chat", data.chat);
            optionsMap.put("organizer", data.organizer);
            optionsMap.put("sender", data.sender);
            optionsMap.put("joinCall", data.joinCall ? "1" : "0");
            optionsMap.put("name", data.displayName);
            sipHeader.setHValue(buildSipHeaderValue(optionsMap));

            try (final PjResource<SipHeader> header = new PjResource<>(sipHeader, SipHeader::delete)) {
                try (final PjResource<SipHeaderVector> headerVector = new PjResource<>(new SipHeaderVector(), SipHeaderVector::delete)) {
                    headerVector.value.add(header.value);
                    try (final PjResource<SipTxOption> txOption = new PjResource<>(new SipTxOption(), SipTxOption::delete)) {
                        txOption.value.setHeaders(headerVector.value);
                        param.value.setTxOption(txOption.value);
                        // The same CallOpParam, with its header, is reused for every invitee.
                        for (String userName : data.userNames) {
                            final SipCall call = new SipCall(account, endpoint, logger, callListener);

                            try {
                                String url = buildSipUri(userName, data.domain);
                                call.makeCall(url, param.value);

                                final SipCall oldCall = calls.put(call.getId(), call);
                                if (oldCall != null) {
                                    oldCall.delete();
                                }
                            } catch (final Exception ex) {
                                logger.error(TAG, "Error makeChatCall", ex);
                                // The first failing invite stops the loop. Calls already placed
                                // stay in the map, and later users are not called.
                                call.delete();
                                throw ex;
                            }
                        }
                    }
                }
            }
        } catch (final Exception ex) {
            logger.error(TAG, "Error makeChatCall", ex);
            throw ex;
        }
    }

    @Override
    public final Observable<Integer> stopRingtone(final int callId) {
        // Delegates to destroyMusicPlayer, which releases the one ring player held for the whole
        // service.
        return destroyMusicPlayer();
    }

    @Override
    public final Observable<Integer> hangupCall(final int callId) {
        return io.reactivex.Completable.fromAction(() -> hangupCallById(callId)).toSingleDefault(Integer.valueOf(1)).toObservable();
    }

    /**
     * Requires a started endpoint and a held account. An id not in the map fails with "Call is not
     * found".
     */
    private void hangupCallById(final int callId) throws Exception {
        logger.info(TAG, "hangupSingleCall");

        checkEndpointReady();
        checkAccountRegistered();

        // Left in calls, so its DISCONNECTED state is still reported and the call then released.
        final SipCall call = calls.get(callId);
        if (call == null) {
            throw callNotFoundError();
        }

        try (final PjResource<CallOpParam> param = new PjResource<>(new CallOpParam(),
                CallOpParam::delete)) {
            call.hangup((CallOpParam) param.value);
        } catch (final Exception ex) {
            logger.error(TAG, "Error hangupSingleCall", ex);
            throw ex;
        }
    }

    @Override
    public final Observable<Integer> hangupAll() {
        return io.reactivex.Completable.fromAction(this::hangupAllInternal).toSingleDefault(Integer.valueOf(1)).toObservable();
    }

    /**
     * Each hangup failure is logged and the loop goes on. The wrappers are then deleted and the
     * map cleared, so later DISCONNECTED callbacks for these ids find no entry and emit no
     * SessionParams.
     */
    private void hangupAllInternal() throws Exception {
        logger.info(TAG, "hangupAllCalls");

        checkEndpointReady();
        checkAccountRegistered();

        for (final Map.Entry<Integer, SipCall> entry : calls.entrySet()) {
            try (final PjResource<CallOpParam> param = new PjResource<>(new CallOpParam(),
                    CallOpParam::delete)) {
                entry.getValue().hangup((CallOpParam) param.value);
            } catch (final Exception ex) {
                logger.error(TAG, "Error hangup call", ex);
            }
        }
        releaseCalls();
    }

    @Override
    public final Observable<Boolean> muteMic(final int callId) {
        // Mutes the capture device that feeds every call, not a single call.
        return Observable.defer((Callable<ObservableSource<? extends Boolean>>) this::muteMicAsync);
    }

    private ObservableSource muteMicAsync() throws Exception {
        logger.info(TAG, "muteMicReceiver");

        // Emits TRUE once the capture level has been set.
        return setMicMutedCompletable(true).toSingleDefault(Boolean.TRUE).toObservable();
    }

    @Override
    public final Observable<Boolean> unmuteMic(final int callId) {
        return Observable.defer((Callable<ObservableSource<? extends Boolean>>) this::unmuteMicAsync);
    }

    private ObservableSource unmuteMicAsync() throws Exception {
        logger.info(TAG, "unmuteMicReceiver");

        return setMicMutedCompletable(false).toSingleDefault(Boolean.TRUE).toObservable();
    }


    private io.reactivex.Completable setMicMutedCompletable(final boolean isMuted) {
        return io.reactivex.Completable.fromAction(()->{setMicMuted(isMuted);});
    }

    /**
     * A transmit level of 0.0 silences the capture device; 1.0 restores it to unchanged volume.
     */
    private void setMicMuted(final boolean isMuted) throws Exception {
        logger.info(TAG, "muteMicrophone: " + isMuted);

        final Endpoint endpoint = endpointHolder.orElseThrow(notInitializedError());
        final AudDevManager audDevManager = endpoint.audDevManager();
        audDevManager.getCaptureDevMedia().adjustTxLevel(isMuted ? 0.0f : 1.0f);
    }

    @Override
    public final Observable<Integer> sendDtmf(final int callId, final String digits) {
        return io.reactivex.Completable.fromAction(() -> sendDtmfDigit(callId, digits)).toSingleDefault(Integer.valueOf(1)).toObservable();
    }

    /**
     * Sends the digits on the call found under callId, after the same endpoint, account and lookup
     * checks as hangup.
     */
    private void sendDtmfDigit(final int callId, final String digits) throws Exception {
        logger.info(TAG, "sendDtmfDigit");

        checkEndpointReady();
        checkAccountRegistered();

        final SipCall call = calls.get(callId);
        if (call == null) {
            throw callNotFoundError();
        }

        call.dialDtmf(digits);
    }

    @Override
    public Observable<Integer> createMusicPlayer(final String filename) {
        return io.reactivex.Completable.fromAction(() -> startMusicPlayer(filename)).toSingleDefault(Integer.valueOf(1)).toObservable();
    }

    /**
     * The previous player is released before anything else. A failure to get the playback device
     * therefore still leaves no player. A player that fails to load the file or to start playback
     * is deleted, and the holder is set only once playback has started.
     */
    private void startMusicPlayer(final String filename) throws Exception {
        logger.info(TAG, "createMusicPlayer");

        final Endpoint endpoint = endpointHolder.orElseThrow(notInitializedError());

        releaseRingAudioMediaPlayer();

        final AudioMedia playbackDevMedia;
        try {
            playbackDevMedia = endpoint.audDevManager().getPlaybackDevMedia();
        } catch (final Exception e) {
            logger.error(TAG, "Error get getPlaybackDevMedia", e);
            throw e;
        }

        final AudioMediaPlayer player = new AudioMediaPlayer();
        try {
            player.createPlayer(filename);
        } catch (final Exception e) {
            logger.error(TAG, "Error create player", e);
            player.delete();
            throw e;
        }

        try {
            player.startTransmit(playbackDevMedia);
        } catch (final Exception e) {
            logger.error(TAG, "Error startTransmit", e);
            player.delete();
            throw e;
        }

        ringPlayerHolder = Optional.of(player);
    }

    @Override
    public final Observable<Integer> destroyMusicPlayer() {
        return io.reactivex.Completable.fromAction(this::destroyMusicPlayerImpl).toSingleDefault(Integer.valueOf(1)).toObservable();
    }

    private void destroyMusicPlayerImpl() throws Exception {
        logger.info(TAG, "destroyMusicPlayer");

        // Needs only a started endpoint, not an account.
        checkEndpointReady();

        releaseRingAudioMediaPlayer();
    }

    @Override
    public final Observable<Integer> sendInstantMessage2(final String message, final String displayName, final String sipAddress) {
        // The arguments are reordered, so displayName becomes the user part and sipAddress the
        // domain of the target URI.
        return io.reactivex.Completable.fromAction(() -> sendInstantMessageImpl(displayName, sipAddress, message))
                .toSingleDefault(Integer.valueOf(1)).toObservable();
    }

    /**
     * Sends through a temporary buddy created under the held account. The nested try blocks close
     * the params, then the buddy, then the config, in the reverse order of creation.
     */
    private void sendInstantMessageImpl(final String userName, final String domain, final String message) throws Exception {
        logger.info(TAG, "sendInstantMessage");

        checkEndpointReady();

        final SipAccount account = accountHolder.orElseThrow(accountNotRegisteredError());
        try (final PjResource<BuddyConfig> config = new PjResource<>(new BuddyConfig(), BuddyConfig::delete)) {
            try (final PjResource<SipBuddy> sipBuddy = new PjResource<>(new SipBuddy(), Buddy::delete)) {
                try (final PjResource<SendInstantMessageParam> params =
                             new PjResource<>(new SendInstantMessageParam(),
                                     SendInstantMessageParam::delete)) {
                    config.value.setUri(buildSipUri(userName, domain));
                    sipBuddy.value.create(account, config.value);
                    params.value.setContent(message);
                    sipBuddy.value.sendInstantMessage(params.value);
                }
            }
        } catch (final Exception e) {
            logger.error(TAG, "Error sendInstantMessage", e);
            throw e;
        }
    }

    /**
     * Joins the entries as "key=value;" and drops the final ';'; an empty map would make
     * substring(0, -1) throw. Spaces are first turned into "%20", which URLEncoder turns into
     * "%2520", and the "%25" replacement turns that back into "%20". So "Team Chat" comes out as
     * "Team%20Chat", while "a&b" becomes "a%26b".
     */
    private String buildSipHeaderValue(Map<String, String> optionsMap) {
        StringBuilder sb = new StringBuilder();
        for (String key : optionsMap.keySet()) {
            sb.append(key);
            sb.append("=");
            String value = urlEncode(optionsMap.get(key).replace(" ", "%20")).replace("%25","%");
            sb.append(value);
            sb.append(";");
        }
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * Returns the input unchanged if encoding throws.
     */
    private String urlEncode(String text) {
        String result = text;

        try {
            result = URLEncoder.encode(text, "UTF-8");
        } catch (Exception ex) {
            logger.error(PjsipSipService.TAG, "Error encode string", ex);
        }
        return result;
    }

    /**
     * readLine splits on \n, \r or \r\n, so each header line is checked on its own. The text after
     * "swnchat:" on the first line starting with that exact prefix is returned, or null when no
     * line matches.
     */
    private String findChatHeader(String message) {
        String result = null;

        try (StringReader stringReader = new StringReader(message)) {
            try (BufferedReader reader = new BufferedReader(stringReader)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String header = null;
                    if (line.startsWith("swnchat:")) {
                        header = line.replaceFirst("swnchat:", "");
                    }
                    if (header != null) {
                        result = header;
                        break;
                    }

                }
            }
        } catch (IOException ex) {
            logger.error(PjsipSipService.TAG, "Error findChatHeader", ex);
            return null;
        }
        return result;
    }

    private static String buildSipUri(final String username, final String sipAddress) {
        return String.format("sip:%s@%s", username, sipAddress);
    }

    /**
     * Each call creates a fresh Exception, so stack traces point to where the error was raised.
     */
    private static Exception notInitializedError() {
        return new Exception("Not initialized");
    }

    private static Exception accountNotRegisteredError() {
        return new Exception("Account is not registered");
    }

    private static Exception wrongAccountError() {
        return new Exception("Wrong account");
    }

    private static Exception callNotFoundError() {
        return new Exception("Call is not found");
    }

    /**
     * Used as the first guard in operations that need the native endpoint.
     */
    private void checkEndpointReady() throws Exception {
        if (!endpointHolder.isPresent()) {
            throw notInitializedError();
        }
    }

    /**
     * Guards operations that act on calls, which exist only under a held account.
     */
    private void checkAccountRegistered() throws Exception {
        if (!accountHolder.isPresent()) {
            throw accountNotRegisteredError();
        }
    }
}
