/*
 * Tracks one call state plus a mode (none, voice or chat) and republishes each state change
 * through a BehaviorSubject that starts at INACTIVE. The package-level setters set the mode first
 * and then publish the state, so code reading the query methods from a subscriber sees both
 * updated together. Most other methods pass a request to the SipService and move its results onto
 * the Android main thread, and a group of public methods are other names that hand on to these.
 * Hold music is copied from the app's assets into a private directory and its path given to the
 * service's music player. Static helpers map numeric connection statuses and pull the number out
 * of an address.
 */
package com.framework.core.call;

import android.content.Context;
import android.content.res.AssetManager;

import com.chat.ChatManager;
import com.framework.core.call.state.CallConnectionState;
import com.framework.core.call.state.CallMode;
import com.framework.core.call.state.CallState;
import com.framework.core.logging.Logger;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.SipSessionManager;
import com.framework.core.sip2.SipService;
import com.framework.core.util.IoUtils;
import com.framework.core.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CallManager {
    /**
     * Any value other than INACTIVE counts as an active call, RINGING included.
     */
    public CallState callState;
    /**
     * Holds one of the CallMode constants. It is NONE at start and after resetCallState, and VOICE
     * or CHAT once the matching setter runs.
     */
    public int callMode;
    /**
     * Seeded with INACTIVE, so each new subscriber at once receives the latest state and then
     * every later change.
     */
    public io.reactivex.subjects.BehaviorSubject<CallState> callStateSubject;
    public SipService service;
    private Context context;
    private Logger logger;
    SipSessionManager settings;
    ConfigRepository notifier;
    /**
     * Other names the call managers use for service and notifier.
     */
    final SipService callApi;
    final SipService callClient;
    final ConfigRepository config;
    /**
     * Stays null until the hold music has been copied. A failed copy leaves it null, so the next
     * request tries the copy again.
     */
    private File cachedHoldFile;

    public CallManager(Context context, SipService service, SipSessionManager settings, ConfigRepository notifier, Logger logger) {
        this.callState = CallState.INACTIVE;
        this.callMode = CallMode.NONE;
        this.callStateSubject = io.reactivex.subjects.BehaviorSubject.createDefault(CallState.INACTIVE);
        this.context = context;
        this.service = service;
        this.settings = settings;
        this.notifier = notifier;
        this.callApi = service;
        this.callClient = service;
        this.config = notifier;
        this.logger = logger;
    }

    /**
     * Ringing counts as active because only INACTIVE is excluded. The voice and chat checks below
     * add the mode on top of this.
     */
    public final boolean isCallActive() {
        return (this.callState != CallState.INACTIVE);
    }

    public final boolean isVoiceCallActive() {
        return (this.isCallActive() && this.callMode == CallMode.VOICE);
    }

    public final boolean isChatCallActive() {
        return (this.isCallActive() && this.callMode == CallMode.CHAT);
    }

    public final boolean isVoiceCallRinging() {
        return (this.callState == CallState.RINGING && this.callMode == CallMode.VOICE);
    }

    public final boolean isChatCallRinging() {
        return (this.callState == CallState.RINGING && this.callMode == CallMode.CHAT);
    }

    public final boolean isVoiceCallConnected() {
        return (this.callState == CallState.ACTIVE && this.callMode == CallMode.VOICE);
    }

    public final boolean isChatCallConnected() {
        return (this.callState == CallState.ACTIVE && this.callMode == CallMode.CHAT);
    }

    // The names the chat screens and ChatManager use, each handing on to the member that does it.

    public final boolean isInCall() {
        return isCallActive();
    }

    public final boolean isChatEnabled() {
        return isChatCallActive();
    }

    /**
     * A running call keeps the chat screens open when chat is turned off (ChatHistoryActivity,
     * NewChatActivity close only without one).
     */
    public final boolean isLockRequired() {
        return isCallActive();
    }

    public final boolean isEnabled() {
        return isCallActive();
    }

    /**
     * A chat call is running: members added to a one-to-one chat then move to a new group chat
     * that starts its call at once (ChatEditActivity).
     */
    public final boolean isCallEnabled() {
        return isChatCallActive();
    }

    /**
     * A voice call blocks chat calls, as ChatCallManager rejects chat calls during one.
     */
    public final boolean isCallBlocked() {
        return isVoiceCallActive();
    }

    public final Observable<Integer> hangupCall(int callId) {
        return startCall(callId);
    }

    public final void clearCallState() {
        deactivateChatCall();
    }

    public final void hangUp() {
        deactivateChatCall();
    }

    public final Observable<Integer> release() {
        return observeCallTime();
    }

    /**
     * A group call's organizer hears the hold music until the first party answers.
     */
    public final Observable<Integer> startCall() {
        return observeCallEvents();
    }

    public final Observable<Integer> endCall() {
        return observeCallQuality();
    }

    /**
     * This and the wrappers below only move the service's emissions onto the Android main thread
     * with observeOn. When and where the request itself runs depends on the service's Observable
     * and on the subscriber.
     */
    final Observable<Integer> sendCallRequest(int callId) {
        Observable<Integer> request = this.service.sendCallRequest(callId);
        Observable<Integer> observed = request.observeOn(AndroidSchedulers.mainThread());
        return observed;
    }

    final Observable<Integer> sendCallAction(int callId) {
        Observable<Integer> request = this.service.sendCallAction(callId);
        Observable<Integer> observed = request.observeOn(AndroidSchedulers.mainThread());
        return observed;
    }

    public final Observable<Integer> startCall(int callId) {
        Observable<Integer> request = this.service.startCall(callId);
        Observable<Integer> observed = request.observeOn(AndroidSchedulers.mainThread());
        return observed;
    }

    public final Observable<Integer> observeCallTime() {
        Observable<Integer> request = this.service.observeCallTime();
        Observable<Integer> observed = request.observeOn(AndroidSchedulers.mainThread());
        return observed;
    }

    final void makeVoiceCall(String number) {
        // When the session is not registered, the call is dropped with no error or callback. The
        // empty handlers discard the result, and passing an onError consumer keeps failures from
        // reaching RxJava's global error handler.
        if (this.settings.isRegistered()) {
            int accountId = this.settings.accountId;
            Observable<Integer> request = this.service.makeCall(accountId, number);
            Observable<Integer> observed = request.observeOn(AndroidSchedulers.mainThread());
            io.reactivex.functions.Consumer<Integer> onSuccess = CallManager::handleResponse;
            io.reactivex.functions.Consumer<Throwable> onError = CallManager::handleFailure;
            observed.subscribe(onSuccess, onError);
        }
    }

    public final Observable<Boolean> queryCallHeld(int callId) {
        Observable<Boolean> request = this.service.queryCallHeld(callId);
        Observable<Boolean> observed = request.observeOn(AndroidSchedulers.mainThread());
        return observed;
    }

    public final Observable<Boolean> queryCallMuted(int callId) {
        Observable<Boolean> request = this.service.queryCallMuted(callId);
        Observable<Boolean> observed = request.observeOn(AndroidSchedulers.mainThread());
        return observed;
    }

    /**
     * Mute and unmute the microphone, the names the dashboard screen calls queryCallHeld and
     * queryCallMuted by.
     */
    public final Observable<Boolean> mute(int callId) {
        return queryCallHeld(callId);
    }

    public final Observable<Boolean> unmute(int callId) {
        return queryCallMuted(callId);
    }

    public final Observable<Integer> queryCallDuration(int callId) {
        Observable<Integer> request = this.service.queryCallDuration(callId);
        Observable<Integer> observed = request.observeOn(AndroidSchedulers.mainThread());
        return observed;
    }

    /**
     * fromCallable runs getHoldMusicPath only on subscription, and on the subscribing thread
     * because no subscribeOn is set, so the first subscription does the asset copy there. A failed
     * copy passes an empty path to createMusicPlayer, and a thrown exception goes to onError.
     */
    public final Observable<Integer> observeCallEvents() {
        // Resolve the hold music path first, then hand it to the music player
        return Single.fromCallable(() -> getHoldMusicPath()).toObservable()
                .flatMap(this.service::createMusicPlayer, Integer.MAX_VALUE)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public final Observable<Integer> observeCallQuality() {
        Observable<Integer> request = this.service.destroyMusicPlayer();
        Observable<Integer> observed = request.observeOn(AndroidSchedulers.mainThread());
        return observed;
    }

    /**
     * The mode is set before the state is published, so a subscriber that checks isVoiceCallActive
     * or similar methods already sees the new mode.
     */
    final void setVoiceCallState(CallState state) {
        this.logger.info("CallManager", String.format("setVoiceCallState %s", state));
        this.callMode = CallMode.VOICE;
        this.updateCallState(state);
    }

    final void setChatCallState(CallState state) {
        this.logger.info("CallManager", String.format("setChatCallState %s", state));
        this.callMode = CallMode.CHAT;
        this.updateCallState(state);
    }

    private void updateCallState(CallState state) {
        this.logger.info("CallManager", String.format("setCallState %s", state));
        // The field is written before onNext, so code called from a subscriber reads the same
        // state that was emitted. Every call emits, even when the state is unchanged.
        this.callState = state;
        this.callStateSubject.onNext(state);
    }

    final void resetCallState() {
        this.callMode = CallMode.NONE;
        this.updateCallState(CallState.INACTIVE);
    }

    public final void deactivateChatCall() {
        this.logger.info("CallManager", "_deactivateChatCall");
        // Only a chat call that is not inactive is reset. A voice call or an already inactive
        // state is left alone, and nothing is emitted.
        if (this.callState != CallState.INACTIVE && this.callMode == CallMode.CHAT) {
            this.resetCallState();
        }
    }

    final void rejectCall(int callId) {
        this.logger.info("CallManager", "_rejectCallWithIgnoredId callId = ".concat(String.valueOf(callId)));
        // The id is recorded with ChatManager before the action is sent, so it is kept even if the
        // request fails. The empty handlers discard both results and errors.
        ChatManager.addNotifiedId(callId);
        Observable<Integer> action = this.sendCallAction(callId);
        io.reactivex.functions.Consumer<Integer> onSuccess = CallManager::handleResult;
        io.reactivex.functions.Consumer<Throwable> onError = CallManager::handleError;
        action.subscribe(onSuccess, onError);
    }

    static CallConnectionState toCallStatus(int status) {
        CallConnectionState state = CallConnectionState.NO_STATE;
        // Statuses 0, 1, 2 and 4 map to CONNECTING, 3 to RINGING, 5 to CONNECTED and 6 to
        // DISCONNECTED. Any other value, such as 7 or -1, keeps NO_STATE.
        switch (status) {
            case 0:
            case 1:
            case 2:
            case 4: {
                state = CallConnectionState.CONNECTING;
                break;
            }
            case 3: {
                state = CallConnectionState.RINGING;
                break;
            }
            case 5: {
                state = CallConnectionState.CONNECTED;
                break;
            }
            case 6: {
                state = CallConnectionState.DISCONNECTED;
                break;
            }
        }
        return state;
    }

    static boolean isInvalidNumber(String address) {
        // An address with no extractable number counts as valid, not invalid. Otherwise every plus
        // sign is removed and the rest must parse as a long: sip:+123@host gives 123 and false,
        // sip:abc@host gives true, and twenty or more digits overflow long and also give true.
        boolean invalid = false;
        String number = extractNumber(address);
        if (StringUtils.isEmpty(number)) {
            invalid = false;
        } else {
            String digits = number.replace("+", "");

            try {
                Long.parseLong(digits);
                invalid = false;
            } catch (Exception ignored) {
                invalid = true;
            }

        }
        return invalid;
    }

    static String extractNumber(String address) {
        // Takes the text between the first colon and the first at sign, so sip:123@host gives 123.
        // With no colon, start is -1, so 123@host also gives 123. A missing at sign, or one before
        // the colon, makes substring throw and leaves the empty string, as does a null address.
        String number = "";

        if (address != null) {
            try {
                int start = address.indexOf(":");
                int end = address.indexOf("@");
                number = address.substring(start + 1, end);
            } catch (Exception ignored) {
            }
        }
        return number;
    }

    private String getHoldMusicPath() throws Exception {
        // Once a copy succeeds, the cached file's path is returned without reading the asset
        // again. An empty string is returned while the copy keeps failing.
        if (this.cachedHoldFile == null) {
            this.cachedHoldFile = copyHoldMusic();
        }
        return (this.cachedHoldFile == null) ? "" : this.cachedHoldFile.getPath();
    }

    // Copies the bundled hold music asset into the app's private "Media" directory
    private File copyHoldMusic() {
        // Each call rewrites hold.wav in full, streaming the asset in 1024-byte chunks. The mode 0
        // passed to getDir is Context.MODE_PRIVATE.
        AssetManager assets = this.context.getAssets();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = assets.open("hold.wav");
            File dir = this.context.getDir("Media", 0);
            File file = new File(dir, "hold.wav");
            outputStream = new FileOutputStream(file);
            byte[] data = new byte[1024];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }
            // Both streams are closed in the finally block whether the copy succeeds or fails.
            // After either caught exception the method falls through to return null.
            return file;
        } catch (FileNotFoundException fileNotFoundException) {
            this.logger.error("CallManager", "Can't find hold music file", fileNotFoundException);
        } catch (IOException ioException) {
            this.logger.error("CallManager", "Failed to copy hold music file", ioException);
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
        return null;
    }

    /**
     * These four handlers do nothing, so the results and errors of the requests that use them are
     * dropped.
     */
    private static void handleResult(Integer n) throws Exception {
    }

    private static void handleError(Throwable t) throws Exception {
    }

    private static void handleResponse(Integer n) throws Exception {
    }

    private static void handleFailure(Throwable t) throws Exception {
    }
}
