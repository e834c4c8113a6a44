/*
 * Turns qualifying incoming SIP calls into stored geofence items. The constructor subscribes once
 * to the SIP state stream on the given scheduler. Each event that arrives while no call is active,
 * and whose SDP carries the locate marker, goes through these steps: it is logged, answered and
 * hung up, copied into a GeoCallInfo, parsed into a GeoItem, validated and added to the GeoRepo.
 * Any step that throws ends that event: the error is logged and retry resubscribes, so later calls
 * are still handled.
 */
package com.framework.core.geo.receiver;

import com.framework.core.call.CallManager;
import com.framework.core.function.Predicate;
import com.framework.core.geo.filter.GeoCallPredicate;
import com.framework.core.geo.model.GeoCallInfo;
import com.framework.core.geo.model.GeoItem;
import com.framework.core.geo.receiver.parser.GeoCallInfoParser;
import com.framework.core.geo.repo.GeoRepo;
import com.framework.core.geo.validation.GeofenceValidator;
import com.framework.core.logging.Logger;
import com.framework.core.sip.IncomingCallEvent;
import com.framework.core.sip2.SipService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Scheduler;

public final class GeoCallReceiver {

    private final Predicate<IncomingCallEvent> callPredicate =
            new GeoCallPredicate();

    private final SipService callSource;
    private final CallManager callRepository;
    private final GeoRepo callHandler;
    private final GeoCallInfoParser callParser;
    private final GeofenceValidator callValidator;

    private final Scheduler scheduler;
    private final Logger logger;

    public GeoCallReceiver(
            SipService callSource,
            CallManager callRepository,
            GeoRepo callHandler,
            GeoCallInfoParser callParser,
            GeofenceValidator callValidator,
            Scheduler scheduler,
            Logger logger) {

        this.callSource = callSource;
        this.callRepository = callRepository;
        this.callHandler = callHandler;
        this.callParser = callParser;
        this.callValidator = callValidator;
        this.scheduler = scheduler;
        this.logger = logger;

        // Order matters here. The call is answered and hung up before parsing, so a malformed SDP
        // still ends the call. Validation runs before addItem, so an item is stored only if
        // validate returns without throwing. Without the retry near the end, the first error would
        // terminate the subscription and no further geo calls would be seen.
        callSource.getStateObservable()
                .subscribeOn(scheduler)
                .filter(this::shouldIgnoreCall)
                .filter(callPredicate::satisfied)
                .doOnNext(this::logIncomingCall)
                .doOnNext(this::fetchCall)
                .map(this::buildCallInfo)
                .map(callParser::parseCallInfo)
                .doOnNext(this::logParsed)
                .doOnNext(callValidator::validate)
                .doOnNext(this::logValidated)
                .doOnNext(callHandler::addItem)
                .doOnError(this::logError)
                .retry()
                .subscribe();
    }

    /**
     * Returns true, and so lets the event through, only when callRepository reports no active
     * call; a geo call arriving during another call is dropped.
     */
    private boolean shouldIgnoreCall(
            IncomingCallEvent c) throws Exception {
        return !callRepository.isCallActive();
    }

    private void logIncomingCall(
            IncomingCallEvent c) throws Exception {
        logger.info("GeoCallReceiver", "incoming geo call received");
    }

    /**
     * Fires answerAndHangup for the call id and does not wait for it. The result and any error
     * arrive on the Android main thread and are discarded, so a failure here never reaches the geo
     * pipeline.
     */
    private void fetchCall(
            IncomingCallEvent c) throws Exception {
        callRepository
                .service
                .answerAndHangup(c.callId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GeoCallReceiver::onFetched, GeoCallReceiver::onFetchError);
    }

    private static void onFetched(
            Integer callId) throws Exception { /* Ignored */ }

    private static void onFetchError(
            Throwable throwable) throws Exception { /* Ignored */ }

    private void logParsed(
            GeoItem item) throws Exception {
        logger.info("GeoCallReceiver", "geo call sdp headers parsed successfuly");
    }

    private void logValidated(
            GeoItem geoItem) throws Exception {
        logger.info("GeoCallReceiver", "geo call -> validation passed");
    }

    private void logError(
            Throwable throwable) throws Exception {
       logger.error("GeoCallReceiver", "geo call processing error", throwable);
    }

    /**
     * Copies only the SDP and remote info from the event; GeoCallInfoParser reads the SDP and
     * keeps the whole GeoCallInfo as the item's right-hand value.
     */
    private GeoCallInfo buildCallInfo(
            IncomingCallEvent c) {
        return GeoCallInfo.builder()
                .setSdp(c.sdp)
                .setRemoteInfo(c.remoteInfo)
                .build();
    }

}
