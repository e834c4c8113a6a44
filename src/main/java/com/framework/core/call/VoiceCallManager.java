/*
 * Runs the lifecycle of one voice call at a time and keeps the shared CallManager's call state in
 * step with it. The constructor subscribes to network, GSM, registration, incoming-call,
 * call-state, geo, DTMF and coordinator streams, and every handler runs on the main thread.
 * Incoming SIP or geo calls are parsed, validated and stored in callInfo, then set to RINGING.
 * Outgoing calls go through initiateVoiceCall2, which picks a data or PSTN route from preferences.
 * Every ending path (reject, hang up, finish) writes an alert to the AlertManager and then
 * resetCallState returns callId, callKind, callInfo, connectionState, callStartTime and
 * availability to their idle values.
 */
package com.framework.core.call;

import android.content.Context;
import android.os.Handler;

import com.chat.ChatManager;
import com.framework.core.alert2.AlertManager;
import com.framework.core.call.model.CallInfo;
import com.framework.core.call.state.CallConnectionState;
import com.framework.core.call.state.CallDirection;
import com.framework.core.call.types.CallResult;
import com.framework.core.call.types.CallRoute;
import com.framework.core.call.state.CallState;
import com.framework.core.call.state.ConnectionState;
import com.framework.core.call.model.GsmState;
import com.framework.core.call.types.MessageItemType;
import com.framework.core.geo.GeoManager;
import com.framework.core.geo.model.GeoCallInfo;
import com.framework.core.logging.Logger;
import com.framework.core.sip2.SipMessageController;
import com.framework.core.sip2.SipService;
import com.framework.core.sip.message.coordinator.CoordinatorMessage;
import com.framework.core.sip.message.coordinator.DtmfMessage;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.ChatStatusEvent;
import com.framework.core.sip.HttpStatus;
import com.framework.core.sip.IncomingCallEvent;
import com.framework.core.sip.NetworkStateManager;
import com.framework.core.sip.SessionParams;
import com.framework.core.util.NetworkUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;

public final class VoiceCallManager {

    // data
    public CallInfo callInfo;
    /**
     * Holds CallDirection.INCOMING or CallDirection.OUTGOING for the current call, and 0 after
     * resetCallState. finishCall reads it to choose between the call quality action and the
     * incoming call alert.
     */
    public int callKind;
    /**
     * Wall-clock millis taken when the call first reports CONNECTED. finishCall formats the
     * duration from it, and it is 0 while no call is connected.
     */
    public long callStartTime;
    public CallConnectionState connectionState;
    // reactive
    public io.reactivex.subjects.BehaviorSubject<CallConnectionState> callStateSubject;
    /**
     * Emits every value passed to setAvailability: AVAILABLE after a valid DTMF message, ACTIVE
     * after the matching key is sent, and NONE on reset.
     */
    public io.reactivex.subjects.BehaviorSubject<ConnectionState> availabilitySubject;
    /**
     * Replays the last coordinator message that passed both filters while a call was connected.
     */
    public io.reactivex.subjects.BehaviorSubject<CoordinatorMessage> conferenceMembersSubject;
    /**
     * SIP call id of the current call, where -1 means none is bound yet. Geo calls and new
     * outgoing calls start at -1 and get their id later in onCallStateReceived2.
     */
    public int callId;
    // state
    private ConnectionState availability;
    /**
     * Holds the 30 second teardown posted for geo calls. A Handler built with no arguments uses
     * the Looper of the constructing thread, so this object must be created on a thread that has
     * one.
     */
    private Handler timeoutHandler;
    private Handler secondaryHandler;
    // services
    public Context context;
    public CallManager voiceCallService;
    /**
     * The name the dashboard screen reads voiceCallService by.
     */
    public final CallManager callService;
    private SipService signaling;
    private SipMessageController eventBus;
    private TelephonyController gsmMonitor;
    private NetworkStateManager networkMonitor;
    private AlertManager callLog;
    private VoiceCallValidator validator;
    private GeoManager geoManager;
    private ConfigRepository preferences;
    private Logger logger;

    /**
     * Creates the subjects and Handlers before it subscribes, because handlers can emit on them as
     * soon as a stream delivers. For streams subscribed with an empty error consumer, an error
     * ends that subscription without a crash, and later events from that stream are no longer
     * seen.
     */
    public VoiceCallManager(final Context context,
                        		final SipService signaling,
                        		final SipMessageController eventBus,
                        		final CallManager voiceCallService,
                        		final AlertManager callLog,
                        		final TelephonyController gsmMonitor,
                        		final NetworkStateManager networkMonitor,
                        		final VoiceCallValidator validator,
                        		final GeoManager geoManager,
                        		final ConfigRepository preferences,
                        		final Logger logger)
    {
        this.callStateSubject = io.reactivex.subjects.BehaviorSubject.create();
        this.availabilitySubject = io.reactivex.subjects.BehaviorSubject.create();
        this.conferenceMembersSubject = io.reactivex.subjects.BehaviorSubject.create();

        this.callId = -1;
        this.availability = ConnectionState.NONE;
        this.timeoutHandler = new Handler();
        this.secondaryHandler = new Handler();

        // store a local reference to services
        this.context = context;
        this.signaling = signaling;
        this.eventBus = eventBus;

        this.gsmMonitor = gsmMonitor;
        this.networkMonitor = networkMonitor;
        this.voiceCallService = voiceCallService;
        this.callService = voiceCallService;
        this.callLog = callLog;
        this.validator = validator;
        this.geoManager = geoManager;
        this.preferences = preferences;
        this.logger = logger;

        // handle events
        this.networkMonitor.stateSubject
                .hide()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Boolean>) isAvailable -> {

                    onNetworkAvailabilityChanged(isAvailable);
                });

        // GSM changes are handled by onGsmStateChanged, and only while a voice call is active.
        this.gsmMonitor.gsmStateStream
                .hide()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<GsmState>) state -> {

                    VoiceCallManager.this.onGsmStateChanged(state);
                });

        // Registration events can end the current call; see onCallStatusReceived for the status
        // rule.
        this.signaling
                .getRegistrationEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<ChatStatusEvent>) registrationEvent -> onCallStatusReceived(registrationEvent),
                        t1 -> {
                        });

        // observe sip voice calls
        this.signaling.getStateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<IncomingCallEvent>) event -> onIncomingCall(event),
                        t1 -> {
                        });

        // SessionParams fields carry call-state data here: host is the remote URI, port is the
        // call id, timeoutSeconds is the SIP status and retryCount is the call state code.
        this.signaling.getMessageEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<SessionParams>) message -> onCallStateReceived2(message),
                        t1 -> {
                        });

        // observe geo calls
        this.geoManager.zoneSubject
                .hide()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<GeoCallInfo>) geoCall -> onGeoCallReceived(geoCall),
                        t1 -> {
                        });

        // observe dtmf messages
        this.eventBus.messagesOfType(DtmfMessage.class)
                .filter((Predicate<DtmfMessage>) message -> isConferenceInfoAvailable(message))
                .filter((Predicate<DtmfMessage>) this.validator::isConferenceInfoValid)
                .retry()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<DtmfMessage>) message -> onDtmfMessageReceived(message),
                        t1 -> {
                        });

        // Both message pipelines pass a message only while a call is connected and the validator
        // accepts it. retry() resubscribes to the source after an error, so a throwing predicate
        // does not end the stream.
        this.eventBus.messagesOfType(CoordinatorMessage.class)
                .filter((Predicate<CoordinatorMessage>) message -> isConferenceMembersAvailable(message))
                .filter((Predicate<CoordinatorMessage>) this.validator::isConferenceMembersInfoValid)
                .retry()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<CoordinatorMessage>) message -> onConferenceMembersReceived(message),
                        t1 -> {
                        });

        // set default preference values
        if (this.preferences.getWifiKey().isEmpty()) {
            // Defaults are written only when a key is empty. They satisfy isValidOption because
            // they are non-empty and do not start with "---", so a fresh install routes over
            // Wi-Fi, cellular data or PSTN.
            this.preferences.setString("key_wifi", "Option 1");
        }

        if (this.preferences.getCellKey().isEmpty()) {
            this.preferences.setString("key_cell", "Option 2");
        }

        if (this.preferences.getPstnKey().isEmpty()) {
            this.preferences.setString("key_pstn", "Option 3");
        }
    }

    /**
     * Ignores the message and gates only on the call being connected, so a DTMF message that
     * arrives before connection is dropped.
     */
    private boolean isConferenceInfoAvailable(DtmfMessage message) throws Exception {
        return this.voiceCallService.isVoiceCallConnected();
    }

    /**
     * Needs a non-null callInfo, which the connected gate upstream implies. The stored DTMF value
     * is what sendDtmf later compares against.
     */
    private void onDtmfMessageReceived(final DtmfMessage message) {

        this.callInfo.dtmfMessage = message;
        setAvailability(ConnectionState.AVAILABLE);
    }

    private boolean isConferenceMembersAvailable(CoordinatorMessage message) throws Exception {
        return this.voiceCallService.isVoiceCallConnected();
    }

    /**
     * Keeps the message on the call and republishes it so observers of conferenceMembersSubject
     * get the latest member list.
     */
    private void onConferenceMembersReceived(final CoordinatorMessage message) {

        this.callInfo.coordinatorMessage = message;
        this.conferenceMembersSubject.onNext(message);
    }

    /**
     * The key is always sent over callApi. Availability moves to ACTIVE only when it was AVAILABLE
     * and the key equals the stored DTMF value. For example, with stored "5", sending "5" sets
     * ACTIVE, while sending "3" keeps AVAILABLE but still transmits. The send result and any error
     * are discarded.
     */
    public final void sendDtmf(final String key) {
        final boolean isCallInProgress = this.isAvailableForCall();

        if (isCallInProgress && this.callInfo.dtmfMessage.dtmf.equals(key)) {
            setAvailability(ConnectionState.ACTIVE);
        }

        this.voiceCallService.callApi
                .sendDtmf(this.callId, key)
                .observeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Returns true only while connected and availability is exactly AVAILABLE. After a matching
     * key moves it to ACTIVE, this returns false.
     */
    public final boolean isAvailableForCall()
    {
        final boolean isCallInProgress = this.voiceCallService.isVoiceCallConnected();

        return isCallInProgress && (this.availability == ConnectionState.AVAILABLE);
    }

    private void onNetworkAvailabilityChanged(final boolean isAvailable)
    {
        if (!isAvailable) {
            terminateCall();
        }
    }

    /**
     * Filters SIP invites before they reach the shared incoming path. Chat invites, whose SDP
     * contains "swnchat:", are ignored. A second call during an active one is rejected. Invites
     * with a locate marker are dropped without a reply. All others become EXPRESS_VOICE calls.
     */
    private void onIncomingCall(IncomingCallEvent event)
    {
        final int callId = event.callId;
        final String number = event.remoteInfo;
        final String uri = event.sdp;
        
        logger.info("VoiceCallManager", "VoiceCallManager -> onIncomingCall() callId = " + callId);

        if (uri.contains("swnchat:")) {

            logger.info("VoiceCallManager", "VoiceCallManager -> onIncomingCall() - not a voice call");
            return;
        }

        // if another call is already in progress
        if (this.voiceCallService.isCallActive()) {

            logger.info("VoiceCallManager", "VoiceCallManager -> onIncomingCall() - already have a call in progress");

            // Rejects only the new call id and leaves callId, callInfo and the current call
            // untouched.
            this.voiceCallService.rejectCall(callId);
            return;
        }

        final boolean shouldShowLocate = VoiceCallHelper.hasLocateMarker(uri);

        if (!shouldShowLocate) {

            onIncomingVoiceCall2(callId, number, uri, MessageItemType.EXPRESS_VOICE);
        }
    }

    /**
     * Ends the current call when registration is lost for any status other than NOT_FOUND. For
     * example, registered=false with 404 does nothing, registered=false with another status
     * terminates, and registered=true never terminates.
     */
    private void onCallStatusReceived(final ChatStatusEvent event)
    {
        final HttpStatus status = HttpStatus.fromCode(event.statusCode);

        final boolean isCallFailed = (!event.registered) && (status != HttpStatus.NOT_FOUND);

        if (isCallFailed) {

            // terminate call in progress
            terminateCall();
        }
    }

    /**
     * Geo calls arrive without a SIP call id, so -1 is passed and onCallStateReceived2 may bind
     * the real id later.
     */
    private void onGeoCallReceived(final GeoCallInfo geoCallInfo) {

        onIncomingVoiceCall2(-1,
                geoCallInfo.getRemoteInfo(),
                geoCallInfo.getSdp(),
                MessageItemType.GEO_VOICE);
    }

    /**
     * Resolves clashes with cellular calls, and only while a voice call is active. A ringing GSM
     * call rejects this call only if it is still RINGING. An active GSM call ends this call
     * whether it is ringing or connected. Other GSM states are ignored.
     */
    private void onGsmStateChanged(final GsmState state)
    {
        final boolean isCallInProgress = this.voiceCallService.isVoiceCallActive();

        if (!isCallInProgress) {
            return;
        }

        // terminate call according to gsm state
        switch (state)
        {
            case GSM_RINGING:

                final boolean isRingingCall = this.voiceCallService.callState == CallState.RINGING;

                if (isRingingCall) {
                    rejectCall2();
                }

                break;
            case GSM_ACTIVE:

                terminateCall();
                break;
        }
    }

    /**
     * Rejects a ringing call, otherwise hangs up a connected one. It does nothing when neither
     * applies.
     */
    private void terminateCall()
    {
        final boolean isRingingCall = this.voiceCallService.isVoiceCallRinging();

        if (isRingingCall) {
            rejectCall2();
        } else if (this.voiceCallService.isVoiceCallConnected()) {
            hangupCall2();
        }
    }

    /**
     * Shared entry for SIP and geo incoming calls. The info is parsed and checked by the
     * validator, and an invalid call is dropped with only a log line.
     */
    private void onIncomingVoiceCall2(final int callId, final String number, final String uri, final MessageItemType voiceCallType)
    {
        logger.info("VoiceCallManager", "VoiceCallManager -> onIncomingVoiceCall() voiceCallType" + voiceCallType);

        // parse voice call info
        final CallInfo voiceCallInfo = VoiceCallHelper.parseVoiceCallInfo(number, uri, voiceCallType);

        // validate voice call info
        final boolean isValid = this.validator.isVoiceCallValid(voiceCallInfo);
        if (!isValid) {
            logger.info("VoiceCallManager", "VoiceCallManager -> onIncomingVoiceCall() voiceCallInfo is not valid");
            return;
        }

        // A geo call that arrives during another call is logged as missed and not rung. Otherwise
        // a 30 second timer calls finishCall, which records a missed call if the call is still
        // ringing then.
        if (voiceCallInfo.type == MessageItemType.GEO_VOICE) {

            // if another call is already in progress
            if (this.voiceCallService.isCallActive()) {

                this.callLog.createMissedCallAlert(
                        voiceCallInfo.number,
                        voiceCallInfo.callOption,
                        voiceCallInfo.displayName,
                        Long.valueOf(voiceCallInfo.transactionId),
                        voiceCallInfo.sipNumber);
                return;
            }

            // setup tear down timer
            this.timeoutHandler.postDelayed(() -> finishCall(), 30000L);
        }

        // callId, callInfo, callKind and connectionState are set before the state change, so
        // observers of the RINGING state see this call's data.
        this.callId = callId;
        this.callInfo = voiceCallInfo;
        this.callKind = CallDirection.INCOMING;
        this.connectionState = CallConnectionState.CONNECTING;

        // RINGING is the only state that keeps the geo teardown timer alive.
        this.setCallState2(CallState.RINGING);
    }

    /**
     * Applies call-state updates to the current call, or ends calls that belong to another call
     * id. It ignores updates when no voice call is active or the URI is not a valid number.
     */
    private void onCallStateReceived2(SessionParams message)
    {
        final String uri = message.host;
        final int callId = message.port;
        final int callStatus = message.timeoutSeconds;
        final int callState = message.retryCount;
        logger.info("VoiceCallManager", "VoiceCallManager -> onCallStateReceived() callId = " + callId + " callStatus = " + callStatus + " callState = " + callState);

        final boolean isCallExists = this.voiceCallService.isVoiceCallActive();
        if (!isCallExists) {
            return;
        }

        ChatManager.clearNotifiedIds();

        final boolean isValidNumber = !CallManager.isInvalidNumber(uri);
        if (!isValidNumber) {
            return;
        }

        final CallConnectionState newState = CallManager.toCallStatus(callState);
        logger.info("VoiceCallManager", "VoiceCallManager -> onCallStateReceived() current callId = " + this.callId);

        // end calls that do not belong to the current call
        if ((this.callId != callId) && ((this.callId != -1) || (newState == CallConnectionState.CONNECTED))) {

            // A foreign call id is passed to startCall, the same call hangupCall2 uses to end the
            // current call. This happens when this manager already has a bound id, or when it is
            // unbound and the foreign call reports CONNECTED. For example, with callId 7 and an
            // event for 9, call 9 is ended and the update is ignored.
            this.voiceCallService.startCall(callId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());

            return;
        }

        // try to set call id if not set for any reason
        if ((this.callId != callId) && (this.callId == -1)) {

            // While callId is unbound, the id can be bound from an update whose number matches the
            // current call.
            final String number = CallManager.extractNumber(uri);

            // check if possible to set the call ID of the current call
            if ((callStatus == 0) || (callStatus == 180) || (callStatus == 183)) {

                // Binding happens only on status 0 or the SIP provisional statuses 180 and 183.
                // For SHARED_MESSAGE calls, dashes are stripped before comparing, so a stored
                // "12-34" matches "1234".
                String sipNumber = this.callInfo.sipNumber;
                final boolean isDirectCall = (this.callInfo.type != MessageItemType.SHARED_MESSAGE);
                if (!isDirectCall) {
                    sipNumber = sipNumber.replace("-","");
                }

                if (number.equals(sipNumber)) {
                    logger.info("VoiceCallManager","VoiceCallManager -> setCallId() callId set to " + callId);
                    this.callId = callId;
                }
            }
        }

        // Updates for a call whose id was never bound are ignored.
        if (this.callId == -1) {
            return;
        }

        this.connectionState = newState;
        this.callStateSubject.onNext(newState);

        // update call start time
        if (newState == CallConnectionState.CONNECTED) {
            // The time is refreshed on each CONNECTED update, so a repeated CONNECTED resets the
            // duration start.
            this.callStartTime = System.currentTimeMillis();
        }

        if (newState == CallConnectionState.DISCONNECTED) {
            // A remote disconnect goes through finishCall so the alert and reset are the same as
            // for a local hang-up.
            finishCall();
        }
    }

    /**
     * Answers only a ringing call. EXPRESS_VOICE answers the existing SIP call and sets ACTIVE at
     * once, without waiting for the request result. GEO_VOICE answers by placing an outgoing call.
     * Other types do nothing.
     */
    public final void answerCall2()
    {
        logger.info("VoiceCallManager", "VoiceCallManager -> answerCall() callId = " + this.callId);

        if (!this.voiceCallService.isVoiceCallRinging()) {
            return;
        }

        switch (this.callInfo.type)
        {
            case EXPRESS_VOICE:
            {
                logger.info("VoiceCallManager", "VoiceCallManager -> answerCall() express voice call");

                this.voiceCallService.sendCallRequest(this.callId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((io.reactivex.functions.Consumer<Integer>) integer -> onAnswerResult(integer),
                                (io.reactivex.functions.Consumer<Throwable>) throwable -> onErrorReceived(throwable));

                setCallState2(CallState.ACTIVE);
                break;
            }
            case GEO_VOICE:
            {
                logger.info("VoiceCallManager", "VoiceCallManager -> answerCall() geo voice call");

                // This bypasses initiateVoiceCall2's INACTIVE check, which would fail here because
                // the state is RINGING. On the data route, startOutgoingCall marks the call
                // OUTGOING, and finishCall's GEO_VOICE check still writes the incoming call alert.
                final CallResult result = this.initiateVoiceCallInternal2(this.callInfo);
                if (result != CallResult.SUCCESS) {
                    logger.info("VoiceCallManager", "VoiceCallManager -> answerCall() unable to initiate geo call, result = " + result);

                    resetCallState();
                }
                break;
            }
        }
    }

    private static void onAnswerResult(Integer result) throws Exception {

    }

    private static void onErrorReceived(Throwable err) throws Exception {

    }

    /**
     * The names the UI calls.
     */
    public final void answerCall() {
        answerCall2();
    }

    public final void rejectCall() {
        rejectCall2();
    }

    /**
     * Rejects only a ringing call and always records a rejected call alert. transactionId must
     * parse as a long, otherwise Long.valueOf throws before resetCallState runs.
     */
    public final void rejectCall2()
    {
        logger.info("VoiceCallManager", "VoiceCallManager -> rejectCall()");

        if (!this.voiceCallService.isVoiceCallRinging()) {
            return;
        }

        // send call action
        final boolean isDirectCall = (this.callInfo.type == MessageItemType.EXPRESS_VOICE);
        // Only EXPRESS_VOICE calls have a SIP call to answer with an action. A ringing geo call
        // has no SIP leg yet.
        if (isDirectCall) {
			
            this.voiceCallService.sendCallAction(this.callId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
        }

        // create rejected call alert
        this.callLog.createRejectedCallAlert(
                this.callInfo.number,
                this.callInfo.callOption,
                this.callInfo.displayName,
                Long.valueOf(this.callInfo.transactionId),
                this.callInfo.sipNumber);

        resetCallState();
    }

    /**
     * Hangs up only a connected call, sends the end for callId through startCall, then runs
     * finishCall for the alert and reset.
     */
    public final void hangupCall2()
    {
        logger.info("VoiceCallManager", "VoiceCallManager -> hangupCall()");

        if (!this.voiceCallService.isVoiceCallConnected()) {
            return;
        }

        this.voiceCallService.startCall(this.callId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
		
        finishCall();
    }

    /**
     * The name the dashboard screen calls hangupCall2 by.
     */
    public final void hangUp() {
        hangupCall2();
    }

    /**
     * Common end of a call. An outgoing call sends the call quality action. A call still ringing
     * is logged as missed, for example a geo call whose 30 second timer fired. A connected
     * incoming or geo call is logged with its duration from callStartTime. All of these read
     * callInfo, then everything is reset.
     */
    private void finishCall()
    {
        // send call quality action
        if (this.callKind == CallDirection.OUTGOING) {

            this.voiceCallService.observeCallQuality()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
        }

        // create missed call alert
        if (this.voiceCallService.isVoiceCallRinging()) {

            this.callLog.createMissedCallAlert(
                    this.callInfo.number,
                    this.callInfo.callOption,
                    this.callInfo.displayName,
                    Long.valueOf(this.callInfo.transactionId),
                    this.callInfo.sipNumber);
        }

        // create incoming call alert
        else if (this.voiceCallService.isVoiceCallConnected() && ((this.callKind == CallDirection.INCOMING) || (this.callInfo.type == MessageItemType.GEO_VOICE))) {

            final String callDuration = VoiceCallHelper
                    .formatCallDuration(this.callStartTime);

            this.callLog.createIncomingCallAlert(
                    this.callInfo.number,
                    callDuration,
                    this.callInfo.callOption,
                    this.callInfo.displayName,
                    Long.valueOf(this.callInfo.transactionId),
                    this.callInfo.sipNumber);
        }

        resetCallState();
    }

    /**
     * Chooses the route from network type and the saved options. For example, on WIFI with "Option
     * 1" the result is DATA, while a wifi key starting with "---" falls through to the PSTN check.
     * PSTN needs a valid pstn option and a SIM, otherwise the result is DENIED. Network types
     * other than WIFI or MOBILE go straight to the PSTN check.
     */
    public final int getCallRoute()
    {
        final String wifiKey = this.preferences.getWifiKey();
        final String cellKey = this.preferences.getCellKey();
        final String pstnKey = this.preferences.getPstnKey();

        switch (this.networkMonitor.networkType)
        {
            case WIFI:
            {
                final boolean isValidOption = isValidOption(wifiKey);
                if (isValidOption) {
                    return CallRoute.DATA;
                }

                break;
            }
            case MOBILE:
            {
                final boolean isValidOption = isValidOption(cellKey);
                if (isValidOption) {
                    return CallRoute.DATA;
                }

                break;
            }
        }

        final boolean isValidOption = isValidOption(pstnKey);
        final boolean hasPhoneNumber = isValidOption && NetworkUtils.hasSim(context);

        return (isValidOption && hasPhoneNumber) ?  CallRoute.PSTN : CallRoute.DENIED;
    }

    /**
     * An option is usable when it is non-empty and does not start with "---".
     */
    private static boolean isValidOption(final String option)
    {
        return !option.isEmpty() && !option.startsWith("---");
    }

    /**
     * Runs its checks in order and returns the first failure: disabled or offline, null info, no
     * SIP URI, active GSM call, route denied, missing permissions. Only then does it place the
     * call, and it returns SUCCESS once the call is placed.
     */
    private CallResult initiateVoiceCallInternal2(final CallInfo voiceCallInfo)
    {
        logger.info("VoiceCallManager", "VoiceCallManager -> initiateVoiceCallInternal()");

        // check preference flags
        final boolean isEnabled = this.voiceCallService.settings.isEnabled();
        final boolean isConnected = isEnabled && this.networkMonitor.isConnected();
        if (!isEnabled || !isConnected) {
            return CallResult.FAILED;
        }

        // check call info
        if (voiceCallInfo == null) {
            return CallResult.INVALID_PARAMETERS;
        }

        // build SIP URI
        String callURI = VoiceCallHelper
                .buildSipUri(voiceCallInfo, this.preferences.getSipRealm());

        if (callURI == null) {
            return CallResult.INVALID_PARAMETERS;
        }

        // check the state of current gsm calls
        final boolean gsmCallActive = this.gsmMonitor.gsmState == GsmState.GSM_ACTIVE;
        if (gsmCallActive) {
            return CallResult.GSM_CALL_ACTIVE;
        }

        final int callRoute = getCallRoute();
        if (callRoute == CallRoute.DENIED) {
            return CallResult.DENIED_BY_PREFERENCES;
        }

        // check required permissions
        final boolean hasPermissions = VoiceCallHelper.hasRequiredPermissions(context);
        if (!hasPermissions) {
            return CallResult.NO_PERMISSIONS;
        }

        switch (callRoute)
        {
            case CallRoute.DATA:

                startOutgoingCall(voiceCallInfo, callURI);
                break;
            case CallRoute.PSTN:

                // A PSTN call leaves this manager's SIP tracking, so local state is cleared before
                // the dialer is used. If dialing fails, the result is FAILED with the state
                // already reset.
                resetCallState();

                final boolean isDialed = this.gsmMonitor.dial(voiceCallInfo.sipNumber);
                if (!isDialed) {
                    return CallResult.FAILED;
                }

                break;
        }

        return CallResult.SUCCESS;
    }

    /**
     * The name the message boards screen places a call by.
     */
    public final CallResult placeCall(final CallInfo voiceCallInfo)
    {
        return initiateVoiceCall2(voiceCallInfo);
    }

    /**
     * Refuses to place a call unless the shared call state is INACTIVE, which also blocks a second
     * outgoing call while one rings or runs.
     */
    public final CallResult initiateVoiceCall2(final CallInfo voiceCallInfo)
    {
        logger.info("VoiceCallManager", "VoiceCallManager -> initiateVoiceCall()");

        if (this.voiceCallService.callState != CallState.INACTIVE) {
            return CallResult.FAILED;
        }

        return initiateVoiceCallInternal2(voiceCallInfo);
    }

    /**
     * Any state other than RINGING cancels the geo teardown timer before the state is pushed to
     * CallManager.
     */
    private void setCallState2(final CallState newState)
    {
        logger.info("VoiceCallManager", "VoiceCallManager -> setCallState() state = " + newState);

        // remove callbacks from handler
        if (newState != CallState.RINGING) {
            this.timeoutHandler.removeCallbacksAndMessages(null);
        }

        this.voiceCallService.setVoiceCallState(newState);
    }

    /**
     * Starts the SIP call and records it as OUTGOING and CONNECTING. callId stays as it was,
     * normally -1, until onCallStateReceived2 binds it from a matching provisional update.
     */
    private void startOutgoingCall(final CallInfo voiceCallInfo, final String callURI)
    {
        this.voiceCallService.observeCallEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());

        this.voiceCallService.makeVoiceCall(callURI);

        this.callInfo = voiceCallInfo;
        this.callKind = CallDirection.OUTGOING;
        this.connectionState = CallConnectionState.CONNECTING;

        setCallState2(CallState.ACTIVE);
    }

    /**
     * Returns every field to its idle value and also clears CallManager's state. The timer is
     * cancelled first so a pending finishCall cannot run on the cleared call.
     */
    private void resetCallState()
    {
        // remove callbacks from handler
        this.timeoutHandler.removeCallbacksAndMessages(null);

        // reset call parameters
        this.callId = -1;
        this.callKind = 0;
        this.callInfo = null;
        this.connectionState = null;
        this.callStartTime = 0;

        // reset call availability
        setAvailability(ConnectionState.NONE);

        this.voiceCallService.resetCallState();
    }

    /**
     * Keeps the field and the subject in step so isAvailableForCall and subscribers agree.
     */
    private void setAvailability(final ConnectionState availability)
    {
        this.availability = availability;
        this.availabilitySubject.onNext(availability);
    }

    /**
     * Never returns null: with no call or no number, it returns an empty string.
     */
    public final String getCurrentCallNumber()
    {
        if (this.callInfo != null) {
            return (this.callInfo.number != null) ? this.callInfo.number : "";
        }

        return "";
    }
}
