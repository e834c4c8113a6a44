/*
 * Coordinates one chat call at a time on top of CallManager, listening to network, GSM,
 * registration, incoming-call and call-state streams and to chat participant messages, all
 * observed on the Android main thread. An incoming chat call is stored in callId, callerName and
 * callState and marked RINGING. answerCall, rejectCall and the listeners for chat being disabled,
 * a busy GSM line or a failed registration then act only while CallManager reports a ringing chat
 * call. Outgoing calls and joins build a ChatCallRequest and mark the call ACTIVE at once.
 * Participant presence updates are published on participantStates with the own SIP endpoint
 * removed.
 */
package com.framework.core.call;

import com.framework.core.sip.HttpStatus;
import com.framework.core.sip.ChatStatusEvent;
import com.framework.core.sip.IncomingCallEvent;
import com.framework.core.sip.SessionParams;
import com.framework.core.sip.NetworkStateManager;
import com.framework.core.sip.chat.ChatItem;
import com.framework.core.sip.chat.ChatStates;
import com.framework.core.sip2.ChatCallRequest;
import com.framework.core.sip2.SipMessageController;
import com.framework.core.sip2.SipService;
import com.framework.core.session.ConfigRepository;
import com.framework.core.logging.Logger;
import com.framework.core.json.ResponseMapper;
import com.framework.core.call.state.CallConnectionState;
import com.framework.core.call.state.CallDirection;
import com.framework.core.call.state.CallState;
import com.framework.core.call.model.GsmState;
import com.chat.ChatConstants;
import com.chat.ChatManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Manages incoming and outgoing chat calls
 */
public final class ChatCallManager {
    private CallManager callService;
    private TelephonyController telephony;
    /**
     * Set to CallDirection.INCOMING or OUTGOING and reset to 0; inside onCallStateReceived a local
     * of the same name shadows it, so that method writes this field through this.callState.
     */
    public int callState;
    private String callerName;
    /**
     * Stays -1 while no incoming chat call is stored; onIncomingCall sets it, and answerCall and
     * rejectCall send requests for this id.
     */
    private int callId = -1;
    private ResponseMapper mapper;
    /**
     * A BehaviorSubject, so a new subscriber first gets the latest participant state and then
     * every later one.
     */
    public io.reactivex.subjects.BehaviorSubject<ChatStates> participantStates = io.reactivex.subjects.BehaviorSubject.create();
    private Logger logger;
    private NetworkStateManager networkStateManager;
    private SipMessageController eventBus;
    private SipService callStateStream;
    private ConfigRepository chatPreferences;

    public ChatCallManager(SipMessageController eventBus, ResponseMapper mapper, SipService callStateStream,
                           CallManager callService, TelephonyController telephony,
                           NetworkStateManager networkStateManager, ConfigRepository chatPreferences, Logger logger) {
        this.eventBus = eventBus;
        this.mapper = mapper;
        this.callStateStream = callStateStream;
        this.callService = callService;
        this.telephony = telephony;
        this.networkStateManager = networkStateManager;
        this.chatPreferences = chatPreferences;
        this.logger = logger;

        // A false value (chat disabled) rejects a ringing chat call through rejectCall.
        this.networkStateManager.stateSubject.hide()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChatEnabledChanged);

        this.telephony.gsmStateStream.hide()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGsmStateChanged);

        // The empty error consumer swallows a stream error instead of crashing, but that
        // subscription then ends.
        this.callStateStream.getRegistrationEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChatStatusEvent, io.reactivex.internal.functions.Functions.emptyConsumer());

        this.callStateStream.getStateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onIncomingCall, io.reactivex.internal.functions.Functions.emptyConsumer());

        this.callStateStream.getMessageEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCallStateReceived, io.reactivex.internal.functions.Functions.emptyConsumer());

        // Single-peer updates are dropped while chat is disabled or the mapper rejects them, then
        // turned into a one-entry ChatStates. doOnError logs and retry() resubscribes to the
        // message stream, so a failing step does not end the pipeline for good.
        this.eventBus.messagesOfType(ChatItem.class)
                .filter(this::checkChatEnabled)
                .filter(this.mapper::isValid)
                .map(this::toParticipantState)
                .doOnNext(this::removeSelfFromParticipants)
                .doOnError(this::logParticipantEventError)
                .retry()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::forwardParticipantState, io.reactivex.internal.functions.Functions.emptyConsumer());

        // Full participant maps take the same path without the mapping step.
        this.eventBus.messagesOfType(ChatStates.class)
                .filter(this::checkChatEnabledForState)
                .filter(this.mapper::isValid)
                .doOnNext(this::removeSelfFromParticipants)
                .doOnError(this::logParticipantStatesError)
                .retry()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::publishParticipantState, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * The item is unused; the filter gates only on the preference, read again for each message.
     */
    private boolean checkChatEnabled(ChatItem item) throws Exception {
        return isChatEnabled();
    }

    private void logParticipantEventError(Throwable err) throws Exception {
        logger.info("ChatCallManager", "participant state message - error " + err.getMessage());
    }

    private void forwardParticipantState(ChatStates chat) throws Exception {
        participantStates.onNext(chat);
    }

    private boolean checkChatEnabledForState(ChatStates chat) throws Exception {
        return isChatEnabled();
    }

    private void logParticipantStatesError(Throwable err) throws Exception {
        logger.info("ChatCallManager", "participant states message - error " + err.getMessage());
    }

    private void publishParticipantState(ChatStates chat) throws Exception {
        participantStates.onNext(chat);
    }

    /**
     * Chat was enabled or disabled - reject a ringing chat call when disabled
     *
     * @param enabled enabled or disabled
     */
    private void onChatEnabledChanged(boolean enabled) {
        if (!enabled) {
            rejectCall();
        }
    }

    /**
     * Chat status event received - reject a ringing chat call unless the event is a success or not found
     *
     * @param status chat status event
     */
    private void onChatStatusEvent(ChatStatusEvent status) {
        // Example: a failed registration event with status 403 rejects the ringing chat call,
        // while a 404 or a registered event leaves it alone.
        HttpStatus httpStatus = HttpStatus.fromCode(status.statusCode);

        if (status.registered || httpStatus == HttpStatus.NOT_FOUND) {
            return;
        }

        rejectCall();
    }

    /**
     * A GSM call is ringing or active - reject a ringing chat call
     *
     * @param state GSM call state
     */
    private void onGsmStateChanged(GsmState state) {
        // Both GSM_RINGING and GSM_ACTIVE count here; only GSM_IDLE lets a chat call keep ringing.
        if (state != GsmState.GSM_IDLE) {
            rejectCall();
        }
    }

    /**
     * Map item by chat peer to chat state
     *
     * @param item chat item
     * @return chat state
     */
    private ChatStates toParticipantState(ChatItem item) {
        ChatStates chat = new ChatStates();
        chat.chatId = item.chatId;
        // A fresh map with a single entry keyed by the peer name, e.g. {peer1: state}.
        chat.states = new HashMap<>();
        chat.states.put(item.name, item.state);
        return chat;
    }

    /**
     * Removes our own sip endpoint from the participant states
     *
     * @param chat chat state
     */
    private void removeSelfFromParticipants(ChatStates chat) {
        String sipEndpoint = chatPreferences.getSipEndpoint();
        // Mutates the message in place, so subscribers never see their own endpoint; a map without
        // that key is left unchanged.
        chat.states.remove(sipEndpoint);
    }

    /**
     * Whether chat is enabled
     *
     * @return enabled or not
     */
    private boolean isChatEnabled() {
        // Logs on every call, and the two message filters call it once per incoming message.
        boolean isEnabled = chatPreferences.isEventStream();
        logger.info("ChatCallManager", "ChatCallManager -> isChatEnabled = " + isEnabled);
        return isEnabled;
    }

    /**
     * Try to answer chat call
     */
    public final void answerCall() {
        logger.info("ChatCallManager", "answerCall callId = " + callId);

        // Does nothing unless CallManager reports a ringing chat call, so an answer after a reject
        // or disconnect is ignored.
        if (!callService.isChatCallRinging()) {
            return;
        }

        // Fire-and-forget: result and errors are discarded, and the state is set to ACTIVE below
        // without waiting for this request.
        callService.sendCallRequest(callId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());

        callService.setChatCallState(CallState.ACTIVE);
    }

    /**
     * Try to reject chat call
     */
    public final void rejectCall() {
        logger.info("ChatCallManager", "rejectCall callId = " + callId);

        // The network, GSM and registration listeners also land here and rely on this check to do
        // nothing when no chat call rings.
        if (!callService.isChatCallRinging()) {
            return;
        }

        callService.sendCallAction(callId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());

        // Local fields and CallManager state are cleared right after sending, without waiting for
        // the action's result.
        resetCallState();
    }

    /**
     * Start outgoing chat call
     *
     * @param chatId       chat id
     * @param chatName     chat name
     * @param sipEndpoints sip endpoints to call
     */
    public final void performChatCall(String chatId, String chatName, Set<String> sipEndpoints) {
        logger.info("ChatCallManager", "performChatCall chatId = " + chatId + " chatName = " + chatName + " sipEndpoints = " + sipEndpoints.toString());

        // Without SIP registration the call is dropped silently, with no state change.
        if (!callService.settings.isRegistered()) {
            return;
        }

        ChatCallRequest request = new ChatCallRequest();
        request.account = callService.settings.account;
        request.domain = callService.config.getSipRealm();
        request.sipEndpoints = sipEndpoints;
        // For a new call the own endpoint is both organizer and caller, and joinCall is false.
        request.organizerEndpoint = callService.config.getSipEndpoint();
        request.callerEndpoint = callService.config.getSipEndpoint();
        request.joinCall = false;
        request.chatId = chatId;
        request.chatName = chatName;
        // The chat that ChattingActivity.startInTask reopens for this call, as an incoming call's link sets it.
        ChatConstants.FirstValue = chatId;
        ChatConstants.SecondValue = chatName;
        callService.callClient.startChatCall(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());

        // Direction and ACTIVE state are set as soon as the request is sent, before any answer
        // arrives.
        callState = CallDirection.OUTGOING;
        callService.setChatCallState(CallState.ACTIVE);
    }

    /**
     * Start outgoing chat call join
     *
     * @param callOrganizerEndpoint sip endpoint
     * @param chatId                chat id
     * @param chatName              chat name
     */
    public final void performChatCallJoin(String callOrganizerEndpoint, String chatId, String chatName) {
        logger.info("ChatCallManager", "performChatCallJoin chatId = " + chatId + " chatName = " + chatName + " callOrganizerEndpoint = " + callOrganizerEndpoint);

        // A join is refused while any call is already active or when not registered.
        if (callService.isCallActive() || !callService.settings.isRegistered()) {
            return;
        }

        ChatCallRequest request = new ChatCallRequest();
        request.account = callService.settings.account;
        request.domain = callService.config.getSipRealm();
        // Only the organizer is dialled; it is also the organizer endpoint while the own endpoint
        // is the caller, and joinCall is true. ChatConstants is not updated on this path.
        Set<String> sipEndpoints = new HashSet<>();
        sipEndpoints.add(callOrganizerEndpoint);
        request.sipEndpoints = sipEndpoints;
        request.organizerEndpoint = callOrganizerEndpoint;
        request.callerEndpoint = callService.config.getSipEndpoint();
        request.joinCall = true;
        request.chatId = chatId;
        request.chatName = chatName;
        callService.callClient.startChatCall(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());

        callState = CallDirection.OUTGOING;
        callService.setChatCallState(CallState.ACTIVE);
    }

    /**
     * Handle an incoming chat call
     *
     * @param event incoming call event
     */
    private void onIncomingCall(IncomingCallEvent event) {
        // These locals shadow the callId field; the field is written only once the call is
        // accepted as ringing.
        int callId = event.callId;
        String remoteInfo = event.sdp;
        logger.info("ChatCallManager", "onIncomingCall callId = " + callId);

        // Only SDP carrying the swnchat: marker is a chat call; anything else is ignored here.
        if (!remoteInfo.contains("swnchat:")) {
            return;
        }

        // Another chat call is already ringing, reject the incoming call
        if (callService.callState == CallState.RINGING) {
            callService.rejectCall(callId);
            return;
        }

        if (callService.isVoiceCallActive()) {
            // Incoming call rejected, multiple voice calls are not possible
            callService.rejectCall(callId);
            return;
        }

        // The chat link in the SDP supplies joinCall and name. With joinCall "1" the caller asks
        // to join our call: it is accepted only while our chat call is connected, and otherwise
        // neither accepted nor rejected.
        HashMap<String, String> callerInfo = ChatManager.parseChatLink(remoteInfo);
        String joinCall = callerInfo.get("joinCall");
        if (joinCall.equals("1")) {
            logger.info("ChatCallManager", "onIncomingCall -> request to join");

            if (callService.isChatCallConnected()) {
                logger.info("ChatCallManager", "onIncomingCall -> joining incoming call");
                // No observeOn here, since both callbacks are empty.
                callService.sendCallRequest(callId)
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
            }
            return;
        }

        if (callService.isChatCallActive()) {
            // Incoming call rejected, multiple chat calls are not possible
            callService.rejectCall(callId);
            return;
        }

        String callerName = callerInfo.get("name");
        logger.info("ChatCallManager", "onIncomingChatCall");
        // Storing id, name and INCOMING before marking RINGING makes answerCall and rejectCall act
        // on this call's id.
        this.callId = callId;
        this.callerName = callerName;
        callState = CallDirection.INCOMING;

        callService.setChatCallState(CallState.RINGING);
    }

    /**
     * Reset call state
     */
    private void resetCallState() {
        callId = -1;
        callerName = null;
        callState = 0;
        callService.resetCallState();
    }

    /**
     * Handle a call state update while a chat call is active
     *
     * @param status call state update
     */
    private void onCallStateReceived(SessionParams status) {
        // SessionParams fields carry the call data here: host is the remote info, user the sender,
        // port the call id, timeoutSeconds the status and retryCount the call state.
        String remoteInfo = status.host;
        String from = status.user;
        int callId = status.port;
        int callStatus = status.timeoutSeconds;
        int callState = status.retryCount;

        logger.info("ChatCallManager", "onCallStateReceived remoteInfo = " + remoteInfo + " callId = " + callId + " callStatus = " + callStatus + " callState = " + callState);

        if (!callService.isChatCallActive()) {
            logger.info("ChatCallManager", "onCallStateReceived > ignoring status update - no active chat call");
            return;
        }

        // Only updates for which CallManager.isInvalidNumber returns true are handled as chat call
        // status; others are logged and ignored.
        if (!CallManager.isInvalidNumber(remoteInfo)) {
            logger.info("ChatCallManager", "onCallStateReceived > ignoring status update - not a chat call status");
            return;
        }

        CallConnectionState connectionState = CallManager.toCallStatus(callState);

        // When the stored incoming call is still ringing and the remote side disconnects, the
        // fields are cleared and the chat call deactivated without sending a reject. Example:
        // stored callId 7 and an update with port 7 whose state maps to DISCONNECTED end the
        // ringing call.
        if (((this.callId == callId) && callService.isChatCallRinging()) && connectionState == CallConnectionState.DISCONNECTED) {
            this.callId = -1;
            this.callerName = null;
            this.callState = 0;
            callService.deactivateChatCall();
            return;
        }

        // All other updates, including those for other call ids, go to the delayed call
        // notification.
        ChatManager.showCallNotificationDelayed(remoteInfo, from, callId, callStatus, callState);
    }

    /**
     * Get the name of the incoming caller
     *
     * @return caller name, empty if none
     */
    public final String getCallerName() {
        // Never returns null: before an incoming call or after a reset it gives an empty string.
        if (callerName != null) {
            return callerName;
        } else {
            return "";
        }
    }
}
