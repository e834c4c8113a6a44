/*
 * Contract for reactive SIP operations, used by SipSessionManager for registration. Each action
 * returns an Observable of the engine's result, and four getters expose the message, registration,
 * call and incoming-state streams. The default methods are further names over the abstract ones
 * and add no behavior of their own, except startChatCall, which copies a ChatCallRequest into an
 * AccountData.
 */
package com.framework.core.sip2;

import com.framework.core.sip.CallEvent;
import com.framework.core.sip.ChatStatusEvent;
import com.framework.core.sip.IncomingCallEvent;
import com.framework.core.sip.SessionParams;

import io.reactivex.Observable;

public interface SipService
{
    Observable<Integer> addAccount(final String endpoint, final String password, final String realm, final String registrar, final String proxy);

    Observable<Integer> reregister(final int accountId);

    Observable<Integer> signOutAccount(final int accountId);

    Observable<Integer> rejectCall(final int callId);

    Observable<Integer> answerAndHangup(final int callId);

    Observable<Integer> makeCall(final int id, final String destination);

    Observable<Integer> answerCall(final int callId);

    Observable<Integer> hangupCall(final int callId);

    Observable<Integer> hangupAll();

    Observable<Integer> sendDtmf(final int callId, final String digit);

    Observable<Integer> createMusicPlayer(final String fileName);

    Observable<Integer> destroyMusicPlayer();

    Observable<Integer> sendChatInvite(final AccountData accountData);

    Observable<Integer> sendInstantMessage2(final String message, final String userName, final String domain);

    Observable<SessionParams> getMessageEvents();

    Observable<ChatStatusEvent> getRegistrationEvents();

    Observable<CallEvent> getCallEvents();

    Observable<IncomingCallEvent> getStateObservable();

    Observable<Integer> stopRingtone(final int callId);

    Observable<Boolean> unmuteMic(final int callId);

    Observable<Boolean> muteMic(final int callId);

    /**
     * The names CallManager asks for: answer, reject and hang up a call, hang up all calls, mute
     * and unmute the microphone, stop the ring player.
     */
    default Observable<Integer> sendCallRequest(final int callId) {
        return answerCall(callId);
    }

    default Observable<Integer> sendCallAction(final int callId) {
        return rejectCall(callId);
    }

    /**
     * Each default delegates one to one, so its effect is the delegate's: startCall hangs up the
     * call, observeCallTime hangs up every call, and queryCallDuration stops the ringtone.
     */
    default Observable<Integer> startCall(final int callId) {
        return hangupCall(callId);
    }

    default Observable<Integer> observeCallTime() {
        return hangupAll();
    }

    /**
     * These return what muteMic and unmuteMic emit, so subscribing to queryCallHeld mutes the
     * microphone and subscribing to queryCallMuted unmutes it.
     */
    default Observable<Boolean> queryCallHeld(final int callId) {
        return muteMic(callId);
    }

    default Observable<Boolean> queryCallMuted(final int callId) {
        return unmuteMic(callId);
    }

    default Observable<Integer> queryCallDuration(final int callId) {
        return stopRingtone(callId);
    }

    /**
     * Invites each of the request's endpoints to the chat call.
     */
    default Observable<Integer> startChatCall(final ChatCallRequest request) {
        // A fresh AccountData is built per call. userNames receives the request's own set by
        // reference, and sendChatInvite reads it when called.
        final AccountData accountData = new AccountData();
        accountData.accountId = request.account;
        accountData.domain = request.domain;
        accountData.userNames = request.sipEndpoints;
        accountData.organizer = request.organizerEndpoint;
        accountData.sender = request.callerEndpoint;
        accountData.joinCall = request.joinCall;
        accountData.chat = request.chatId;
        accountData.displayName = request.chatName;
        return sendChatInvite(accountData);
    }
}
