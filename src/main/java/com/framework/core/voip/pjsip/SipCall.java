/*
 * Adapts pjsua2 call callbacks to a CallListener and connects call audio to the sound devices. On
 * each call state change, it copies the remote URI, last status code and state into SessionParams
 * for the listener. On a media state change, it finds the first audio stream and remembers it. It
 * then connects that stream to the playback device and the capture device to the stream, and
 * signals onMediaReady. Every other callback is only logged and handed to the base Call. One
 * constructor wraps a call by id; the other leaves the id to the base Call.
 */
package com.framework.core.voip.pjsip;

import com.framework.core.common.functional.Optional;
import com.framework.core.logging.Logger;
import com.framework.core.sip.SessionParams;

import java.util.HashSet;
import java.util.Set;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaEventParam;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallMediaTransportStateParam;
import org.pjsip.pjsua2.OnCallRedirectedParam;
import org.pjsip.pjsua2.OnCallReplaceRequestParam;
import org.pjsip.pjsua2.OnCallReplacedParam;
import org.pjsip.pjsua2.OnCallRxOfferParam;
import org.pjsip.pjsua2.OnCallRxReinviteParam;
import org.pjsip.pjsua2.OnCallSdpCreatedParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTransferRequestParam;
import org.pjsip.pjsua2.OnCallTransferStatusParam;
import org.pjsip.pjsua2.OnCallTsxStateParam;
import org.pjsip.pjsua2.OnCallTxOfferParam;
import org.pjsip.pjsua2.OnCreateMediaTransportParam;
import org.pjsip.pjsua2.OnCreateMediaTransportSrtpParam;
import org.pjsip.pjsua2.OnDtmfDigitParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnStreamCreatedParam;
import org.pjsip.pjsua2.OnStreamDestroyedParam;
import org.pjsip.pjsua2.OnTypingIndicationParam;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_redirect_op;

public class SipCall extends Call {

    final static String TAG = "c";
    Set<Integer> connectedCallIds = new HashSet<>();
    /**
     * Holds the audio stream found by the most recent media state callback; starts empty.
     */
    Optional<AudioMedia> audioMedia = Optional.empty();
    /**
     * Supplies the audio device manager used to route call media.
     */
    private final Endpoint endpoint;

    final Logger logger;
    private final CallListener listener;

    /**
     * Wraps a call pjsua2 already identifies by id, as with the id delivered in an incoming call
     * callback.
     */
    public SipCall(Account acc, int callId, Endpoint endpoint, Logger logger, CallListener listener) {
        super(acc, callId);
        this.endpoint = endpoint;
        this.logger = logger;
        this.listener = listener;
    }

    /**
     * No call id is given, so the base Call constructor decides it; used for a call object made
     * before any call exists.
     */
    public SipCall(Account acc, Endpoint endpoint, Logger logger, CallListener listener) {
        super(acc);
        this.endpoint = endpoint;
        this.logger = logger;
        this.listener = listener;
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        logger.info(TAG, "onCallState");
        try {
            // getInfo may throw. The error is logged and the listener gets nothing for this state
            // change.
            CallInfo info = this.getInfo();
            // The second argument is always an empty string. The status code and state are passed
            // as their raw integer values.
            SessionParams params = new SessionParams(info.getRemoteUri(), "", this.getId(), info.getLastStatusCode().swigValue(), info.getState().swigValue());
            listener.onCallState2(params);
        } catch (Exception ex) {
            logger.error(TAG, "Error onCallState", ex);
        }
    }

    @Override
    public void onCallTsxState(OnCallTsxStateParam prm) {
        logger.info(TAG, "onCallTsxState");
        super.onCallTsxState(prm);
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        logger.info(TAG, "onCallMediaState");
        try {
            // Null when no usable audio stream exists or the lookup failed.
            AudioMedia audioMediaExemplar = this.findAudioMedia();
            // Replaced on every media state change, so it follows the latest audio stream.
            this.audioMedia = Optional.of(audioMediaExemplar);
            AudDevManager audioDevMgr = this.endpoint.audDevManager();
            // Remote audio is sent to the playback device only when a stream was found.
            if (audioMediaExemplar != null)
                audioMediaExemplar.startTransmit(audioDevMgr.getPlaybackDevMedia());
            // Capture device to call audio. This step is outside the null check above, so any
            // exception it raises lands in the catch below.
            audioDevMgr.getCaptureDevMedia().startTransmit(audioMediaExemplar);
        } catch (Exception ex) {
            logger.error(TAG, "Error onCallMediaState", ex);
        }
        // Outside the try, so the listener is told media is ready even when routing failed.
        listener.onMediaReady();
    }

    /**
     * Returns the first media slot that is audio and has a Media object, cast to AudioMedia, or
     * null. For example, with video at index 0 and audio at index 1, it returns the cast of
     * getMedia(1).
     */
    private AudioMedia findAudioMedia() {
        AudioMedia audioMedia = null;
        try {
            CallInfo info = this.getInfo();
            CallMediaInfoVector mediaInfos = info.getMedia();
            for (int i = 0; i < mediaInfos.size(); i++) {
                Media m = this.getMedia(i);
                CallMediaInfo cmi = mediaInfos.get(i);
                // Both checks are needed. An audio slot can have no Media object, and only audio
                // slots are cast.
                if ((cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO) && (m != null)) {
                    audioMedia = AudioMedia.typecastFromMedia(m);
                    break;
                }
            }
        } catch (Exception ex) {
            // An error yields null, the same result as finding no audio slot.
            logger.error(TAG, "Error findAudioMedia", ex);
        }
        return audioMedia;
    }

    @Override
    public void onCallSdpCreated(OnCallSdpCreatedParam prm) {
        logger.info(TAG, "onCallSdpCreated");
        super.onCallSdpCreated(prm);
    }

    @Override
    public void onStreamCreated(OnStreamCreatedParam prm) {
        logger.info(TAG, "onStreamCreated");
        super.onStreamCreated(prm);
    }

    @Override
    public void onStreamDestroyed(OnStreamDestroyedParam prm) {
        logger.info(TAG, "onStreamDestroyed");
        super.onStreamDestroyed(prm);
    }

    @Override
    public void onDtmfDigit(OnDtmfDigitParam prm) {
        logger.info(TAG, "onDtmfDigit");
        super.onDtmfDigit(prm);
    }

    @Override
    public void onCallTransferRequest(OnCallTransferRequestParam prm) {
        logger.info(TAG, "onCallTransferRequest");
        super.onCallTransferRequest(prm);
    }

    @Override
    public void onCallTransferStatus(OnCallTransferStatusParam prm) {
        logger.info(TAG, "onCallTransferStatus");
        super.onCallTransferStatus(prm);
    }

    @Override
    public void onCallReplaceRequest(OnCallReplaceRequestParam prm) {
        logger.info(TAG, "onCallReplaceRequest");
        super.onCallReplaceRequest(prm);
    }

    @Override
    public void onCallReplaced(OnCallReplacedParam prm) {
        logger.info(TAG, "onCallReplaced");
        super.onCallReplaced(prm);
    }

    @Override
    public void onCallRxOffer(OnCallRxOfferParam prm) {
        logger.info(TAG, "onCallRxOffer");
        super.onCallRxOffer(prm);
    }

    @Override
    public void onCallRxReinvite(OnCallRxReinviteParam prm) {
        logger.info(TAG, "onCallRxReinvite");
        super.onCallRxReinvite(prm);
    }

    @Override
    public void onCallTxOffer(OnCallTxOfferParam prm) {
        logger.info(TAG, "onCallTxOffer");
        super.onCallTxOffer(prm);
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        logger.info(TAG, "onInstantMessage");
        super.onInstantMessage(prm);
    }

    @Override
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
        logger.info(TAG, "onInstantMessageStatus");
        super.onInstantMessageStatus(prm);
    }

    @Override
    public void onTypingIndication(OnTypingIndicationParam prm) {
        logger.info(TAG, "onTypingIndication");
        super.onTypingIndication(prm);
    }

    /**
     * Returns the base class's redirect decision unchanged, leaving redirect handling to pjsua2.
     */
    @Override
    public pjsip_redirect_op onCallRedirected(OnCallRedirectedParam prm) {
        logger.info(TAG, "onCallRedirected");
        return super.onCallRedirected(prm);
    }

    @Override
    public void onCallMediaTransportState(OnCallMediaTransportStateParam prm) {
        logger.info(TAG, "onCallMediaTransportState");
        super.onCallMediaTransportState(prm);
    }

    @Override
    public void onCallMediaEvent(OnCallMediaEventParam prm) {
        logger.info(TAG, "onCallMediaEvent");
        super.onCallMediaEvent(prm);
    }

    @Override
    public void onCreateMediaTransport(OnCreateMediaTransportParam prm) {
        logger.info(TAG, "onCreateMediaTransport");
        super.onCreateMediaTransport(prm);
    }

    @Override
    public void onCreateMediaTransportSrtp(OnCreateMediaTransportSrtpParam prm) {
        logger.info(TAG, "onCreateMediaTransportSrtp");
        super.onCreateMediaTransportSrtp(prm);
    }

    /**
     * Callback interface the call reports to. It is package-private, so only types in this package
     * can implement it.
     */
    interface CallListener {
        void onCallState2(SessionParams params);

        void onMediaReady();
    }
}
