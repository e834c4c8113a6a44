/*
 * Adapts the pjsua engine to SipService. Each engine call is wrapped in an Observable that, when
 * subscribed, runs on the given scheduler, emits one value and completes. Nothing happens before
 * subscription, and each subscription repeats the call. Engine exceptions are caught, so a failed
 * call emits a default instead of an error: 0 or false, or 1 for actions whose engine result is
 * not returned. Most actions reach the engine only while accountActive is true. The event getters
 * return four public PublishSubjects that this class never emits into.
 */
package com.framework.core.sip2;

import com.framework.core.logging.Log;
import com.framework.core.sip.CallEvent;
import com.framework.core.sip.ChatStatusEvent;
import com.framework.core.sip.IncomingCallEvent;
import com.framework.core.sip.SessionParams;
import com.obmerex.android.pjsua.pjsua;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class PjsuaSipService implements SipService {
    /**
     * Set once pjsuaEngine.init returns without throwing. doAddAccount clears it after destroying
     * the engine.
     */
    private boolean initialized;
    private Scheduler scheduler;
    private pjsua pjsuaEngine;
    /**
     * Public, and within this class only ever cleared, by doSignOut. While it is false, the
     * guarded calls below skip the engine and emit their default.
     */
    public boolean accountActive;
    public io.reactivex.subjects.PublishSubject<IncomingCallEvent> stateSubject;
    public io.reactivex.subjects.PublishSubject<CallEvent> callEventSubject;
    public io.reactivex.subjects.PublishSubject<SessionParams> messageSubject;
    public io.reactivex.subjects.PublishSubject<ChatStatusEvent> registrationSubject;

    /**
     * The engine's callbacks reach this service through setSipCommunicator.
     */
    public PjsuaSipService(final Scheduler scheduler, final pjsua pjsuaEngine) {
        this.scheduler = scheduler;
        this.pjsuaEngine = pjsuaEngine;
        this.stateSubject = io.reactivex.subjects.PublishSubject.create();
        this.callEventSubject = io.reactivex.subjects.PublishSubject.create();
        this.messageSubject = io.reactivex.subjects.PublishSubject.create();
        this.registrationSubject = io.reactivex.subjects.PublishSubject.create();
        pjsuaEngine.setSipCommunicator(this);
    }

    /**
     * Returns 1 when already initialized, without touching the engine. Otherwise it returns init's
     * result, or 0 if init throws, in which case initialized stays false.
     */
    private int initPjsua() {
        if (this.initialized) {
            return 1;
        }
        int init = 0;
        try {
            init = this.pjsuaEngine.init("");
            this.initialized = true;
        } catch (Exception ex) {
        }
        return init;
    }

    @Override
    public final Observable<Integer> addAccount(final String endpoint, final String sipPassword, final String sipRealm, final String sipRegistrar, final String sipProxy) {
        final PjsuaSipService self = this;
        // Work runs on the scheduler when subscribed, so subscribing twice adds the account twice.
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doAddAccount(endpoint, sipPassword, sipRealm, sipRegistrar, sipProxy, emitter)).subscribeOn(self.scheduler);
    }

    /**
     * Destroys a running stack first so the account is added to a freshly initialized engine. If
     * destroy throws, initialized stays true and initPjsua returns 1 without reinitializing. The
     * emitted value is add_account's result, or 0 if it throws. initPjsua's result is discarded.
     */
    private void doAddAccount(final String endpoint, final String password, final String realm, final String registrar, final String proxy, final ObservableEmitter emitter) throws Exception {
        // Re-initialize the stack before adding the account
        if (this.initialized) {
            try {
                this.pjsuaEngine.destroy();
                this.initialized = false;
            } catch (Exception ex) {
            }
        }
        this.initPjsua();
        int add_account = 0;
        try {
            add_account = this.pjsuaEngine.add_account(endpoint, password, realm, registrar, proxy);
        } catch (Exception ex2) {
        }
        emitter.onNext(add_account);
        emitter.onComplete();
    }

    @Override
    public final Observable<Integer> reregister(final int accountId) {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doReregister(accountId, emitter)).subscribeOn(self.scheduler);
    }

    private void doReregister(final int accountId, final ObservableEmitter emitter) throws Exception {
        // Emits 1 whether or not the engine was called.
        if (this.accountActive) {
            try {
                this.pjsuaEngine.Reregister(accountId);
            } catch (Exception ex) {
            }
        }
        emitter.onNext(1);
        emitter.onComplete();
    }

    @Override
    public final Observable<Integer> signOutAccount(final int accountId) {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doSignOut(accountId, emitter)).subscribeOn(self.scheduler);
    }

    private void doSignOut(final int accountId, final ObservableEmitter emitter) throws Exception {
        // The flag is cleared before the engine calls, so later calls are gated off even if
        // deleting the account or destroying the engine fails. The emitted value is always 1.
        if (this.accountActive) {
            this.accountActive = false;
            Log.getInstance().error("SipCommunicator", "SipCommunicator -> signoutAccount, hasActiveSession = false");

            try {
                this.deleteAccount(accountId);
                this.pjsuaEngine.destroy();
            } catch (Exception ex) {
            }
        }
        emitter.onNext(1);
        emitter.onComplete();
    }

    @Override
    public final Observable<Integer> answerCall(final int callId) {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doAnswerCall(callId, emitter)).subscribeOn(self.scheduler);
    }

    private void doAnswerCall(final int callId, final ObservableEmitter emitter) throws Exception {
        int answer_call = 0;
        if (this.accountActive) {
            try {
                answer_call = this.pjsuaEngine.answer_call(callId);
            } catch (Exception ex) {}
        }
        emitter.onNext(answer_call);
        emitter.onComplete();
    }

    @Override
    public final Observable<Integer> rejectCall(final int callId) {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doRejectCall(callId, emitter)).subscribeOn(self.scheduler);
    }

    private void doRejectCall(final int callId, final ObservableEmitter emitter) throws Exception {
        new StringBuilder("SipCommunicator rejectCall call_id = ").append(callId).append(" thread = ")
                .append(Thread.currentThread().toString());
        int reject_call = 0;
        try {
            if (this.accountActive) {
                reject_call = this.pjsuaEngine.reject_call(callId);
            }
        } catch (Exception ex) {}
        emitter.onNext(reject_call);
        emitter.onComplete();
    }

    @Override
    public final Observable<Integer> answerAndHangup(final int callId) {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doAnswerAndHangup(callId, emitter)).subscribeOn(self.scheduler);
    }

    /**
     * Answers and then hangs up the same call. It emits hangup_call's result, or answer_call's if
     * the hangup throws, or 0 if the answer throws.
     */
    private void doAnswerAndHangup(final int callId, final ObservableEmitter emitter) throws Exception {
        int result = 0;
        try {
            if (this.accountActive) {
                result = this.pjsuaEngine.answer_call(callId);
                result = this.pjsuaEngine.hangup_call(callId);
            }
        } catch (Exception ex) {}
        emitter.onNext(result);
        emitter.onComplete();
    }

    @Override
    public final Observable<Integer> makeCall(final int id, final String destination) {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doMakeCall(id, destination, emitter)).subscribeOn(self.scheduler);
    }

    private void doMakeCall(final int id, final String destination, final ObservableEmitter emitter) throws Exception {
        int make_call = 0;
        if (this.accountActive) {
            try {
                make_call = this.pjsuaEngine.make_call(id, destination);
            } catch (Exception ex) {}
        }
        emitter.onNext(make_call);
        emitter.onComplete();
    }

    /**
     * The URIs and parameters are built on the calling thread, before subscription. For example,
     * names {a, b} with domain d give sip:a@d and sip:b@d. joinCall is sent as "1" or "0".
     */
    @Override
    public final Observable<Integer> sendChatInvite(final AccountData accountData) {
        final Set<String> userNames = accountData.userNames;
        final String domain = accountData.domain;
        // The set drops duplicate URIs, so each one is invited once.
        final Set<String> hashSet = new HashSet<>();
        final Iterator<String> iterator = userNames.iterator();
        while (iterator.hasNext()) {
            hashSet.add(String.format(Locale.US, "sip:%s@%s", iterator.next(), domain));
        }
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("chat", accountData.chat);
        hashMap.put("organizer", accountData.organizer);
        hashMap.put("sender", accountData.sender);
        hashMap.put("joinCall", (accountData.joinCall) ? "1" : "0");
        hashMap.put("name", accountData.displayName);

        final String param = buildParamString(hashMap);

        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doSendChatInvite(hashSet, accountData, "swnchat", param, emitter)).subscribeOn(self.scheduler);
    }

    /**
     * Calls pjsip_make_call once per URI, in the set's iteration order, and emits only the last
     * call's result. An exception stops the remaining invites and leaves the last value reached.
     */
    private void doSendChatInvite(final Set set, final AccountData accountData, final String contentType, final String params, final ObservableEmitter emitter) throws Exception {
        int pjsip_make_call = 0;
        if (this.accountActive) {
            try {
                final Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    pjsip_make_call = this.pjsuaEngine.pjsip_make_call(accountData.accountId, (String) iterator.next(), 0, contentType, params, 0);
                }
            } catch (Exception ex) {}
        }
        emitter.onNext(pjsip_make_call);
        emitter.onComplete();
    }

    @Override
    public final Observable<Integer> stopRingtone(final int callId) {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doStopRingtone(callId, emitter)).subscribeOn(self.scheduler);
    }

    private void doStopRingtone(final int callId, final ObservableEmitter emitter) throws Exception {
        // Like the hang-up-all, sign-out and instant-message paths, this emits 1 whether the call
        // ran, was skipped or failed.
        if (this.accountActive) {
            try {
                this.pjsuaEngine.pjsip_ring_stop(callId);
            } catch (Exception ex) {
            }
        }
        emitter.onNext(1);
        emitter.onComplete();
    }

    @Override
    public final Observable<Integer> hangupCall(final int callId) {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doHangupCall(callId, emitter)).subscribeOn(self.scheduler);
    }

    private void doHangupCall(final int callId, final ObservableEmitter emitter) throws Exception {
        int hangup_call = 0;
        if (this.accountActive) {
            try {
                hangup_call = this.pjsuaEngine.hangup_call(callId);
            } catch (Exception ex) {}
        }
        emitter.onNext(hangup_call);
        emitter.onComplete();
    }

    @Override
    public final Observable<Integer> hangupAll() {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doHangupAll(emitter)).subscribeOn(self.scheduler);
    }

    private void doHangupAll(final ObservableEmitter emitter) throws Exception {
        if (this.accountActive) {
            try {
                this.pjsuaEngine.hangupall();
            } catch (Exception ex) {
            }
        }
        emitter.onNext(1);
        emitter.onComplete();
    }

    @Override
    public final Observable<Boolean> muteMic(final int callId) {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> self.doMuteMic(callId, emitter)).subscribeOn(self.scheduler);
    }

    private void doMuteMic(final int callId, final ObservableEmitter emitter) throws Exception {
        boolean muteMicReceiver = false;
        if (this.accountActive) {
            try {
                muteMicReceiver = this.pjsuaEngine.MuteMicReceiver(callId);
            } catch (Exception ex) {}
        }
        emitter.onNext(muteMicReceiver);
        emitter.onComplete();
    }

    @Override
    public final Observable<Boolean> unmuteMic(final int callId) {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> self.doUnmuteMic(callId, emitter)).subscribeOn(self.scheduler);
    }

    private void doUnmuteMic(final int callId, final ObservableEmitter emitter) throws Exception {
        boolean unMuteMicReceiver = false;
        if (this.accountActive) {
            try {
                unMuteMicReceiver = this.pjsuaEngine.UnMuteMicReceiver(callId);
            } catch (Exception ex) {
            }
        }
        emitter.onNext(unMuteMicReceiver);
        emitter.onComplete();
    }

    @Override
    public final Observable<Integer> sendDtmf(final int callId, final String digit) {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doSendDtmf(callId, digit, emitter)).subscribeOn(self.scheduler);
    }

    private void doSendDtmf(final int callId, final String digit, final ObservableEmitter emitter) throws Exception {
        int sendDTMFDigit = 0;
        if (this.accountActive) {
            try {
                sendDTMFDigit = this.pjsuaEngine.sendDTMFDigit(callId, digit);
            } catch (Exception ex) {
            }
        }
        emitter.onNext(sendDTMFDigit);
        emitter.onComplete();
    }

    @Override
    public final Observable<Integer> createMusicPlayer(final String fileName) {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doCreateMusicPlayer(fileName, emitter)).subscribeOn(self.scheduler);
    }

    private void doCreateMusicPlayer(final String fileName, final ObservableEmitter emitter) throws Exception {
        int createMusicPlayer = 0;
        if (this.accountActive) {
            try {
                createMusicPlayer = this.pjsuaEngine.createMusicPlayer(fileName);
            } catch (Exception ex) {
            }
        }
        emitter.onNext(createMusicPlayer);
        emitter.onComplete();
    }

    @Override
    public final Observable<Integer> destroyMusicPlayer() {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doDestroyMusicPlayer(emitter)).subscribeOn(self.scheduler);
    }

    private void doDestroyMusicPlayer(final ObservableEmitter emitter) throws Exception {
        int destroyMusicPlayer = 0;
        if (this.accountActive) {
            try {
                destroyMusicPlayer = this.pjsuaEngine.destroyMusicPlayer();
            } catch (Exception ex) {
            }
        }
        emitter.onNext(destroyMusicPlayer);
        emitter.onComplete();
    }

    @Override
    public final Observable<Integer> sendInstantMessage2(final String message, final String userName, final String domain) {
        final PjsuaSipService self = this;
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> self.doSendInstantMessage(userName, domain, message, emitter)).subscribeOn(self.scheduler);
    }

    private void doSendInstantMessage(final String userName, final String domain, final String message, final ObservableEmitter emitter) throws Exception {
        Log.getInstance().error("SipCommunicator", "SipCommunicator -> sendInstantMessage, sipUserName =  hasActiveSession = " + this.accountActive);
        if (this.accountActive) {
            try {
                final String uri = String.format(Locale.US, "sip:%s@%s", userName, domain);
                this.pjsuaEngine.sendmessagetoreferBuddy(message, uri, Integer.MAX_VALUE);
            } catch (Exception ex) {
                Log.getInstance().error("SipCommunicator", "SipCommunicator -> sendInstantMessage, failed to send message " + ex.getMessage());
            }
        }
        // Emits 1 even when inactive or when sending failed. A failure shows up only in the log.
        emitter.onNext(1);
        emitter.onComplete();
    }

    /**
     * Returns delete_accId's result, or 0 if it throws. doSignOut does not use the value.
     */
    private int deleteAccount(final int accountId) {
        int delete_accId = 0;
        try {
            delete_accId = this.pjsuaEngine.delete_accId(accountId);
        } catch (Exception ex) {
        }
        return delete_accId;
    }

    // Builds "key=value;key=value" with URL-encoded values, keeping spaces as %20
    private static String buildParamString(final Map<String, String> map) {
        final StringBuilder sb = new StringBuilder();
        final Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            final String next = iterator.next();
            sb.append(next);
            sb.append("=");
            // URL encoding turns spaces into "+", and the final replace makes them "%20".
            // Example: "a b&c" gives "a%20b%26c". A "%" or "+" already in a value is encoded
            // as "%25" or "%2B".
            sb.append(urlEncode(map.get(next)).replace("+", "%20"));
            sb.append(";");
        }
        // Drops the trailing ";". Pairs appear in HashMap iteration order, which is unspecified.
        // An empty map would make substring(0, -1) throw, but sendChatInvite always passes five
        // entries.
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * Falls back to the raw input if encoding throws.
     */
    private static String urlEncode(String encode) {
        try {
            encode = URLEncoder.encode(encode, "UTF-8");
        } catch (Exception ex) {
        }
        return encode;
    }

    /**
     * Each getter returns the subject itself. A PublishSubject keeps no history, so subscribers
     * see only events emitted after they subscribe.
     */
    @Override
    public final Observable<SessionParams> getMessageEvents() {
        return this.messageSubject;
    }

    @Override
    public final Observable<ChatStatusEvent> getRegistrationEvents() {
        return this.registrationSubject;
    }

    @Override
    public final Observable<CallEvent> getCallEvents() {
        return this.callEventSubject;
    }

    @Override
    public final Observable<IncomingCallEvent> getStateObservable() {
        return this.stateSubject;
    }
}
