/*
 * Turns SIP message bodies that look like geofence messages into stored geofence items. The
 * constructor subscribes once to the SIP call-event stream. Each body that passes
 * GeoMessagePredicate is logged, parsed from XML into a GeoItem, validated and added to the
 * GeoRepo. A step that throws drops that message: the error is logged and retry resubscribes, so
 * the stream keeps running.
 */
package com.framework.core.geo.receiver;

import com.framework.core.function.Predicate;
import com.framework.core.geo.filter.GeoMessagePredicate;
import com.framework.core.geo.model.GeoItem;
import com.framework.core.geo.receiver.parser.GeoMessageXmlParser;
import com.framework.core.geo.repo.GeoRepo;
import com.framework.core.geo.validation.GeofenceValidator;
import com.framework.core.logging.Logger;
import com.framework.core.sip.CallEvent;
import com.framework.core.sip2.SipService;

import io.reactivex.Scheduler;

public final class GeoMessageReceiver {

    private final Predicate<String> predicate =
            new GeoMessagePredicate();

    private final SipService callSource;
    private final GeoRepo handler;
    private final GeoMessageXmlParser parser;
    private final GeofenceValidator validator;

    private final Scheduler scheduler;
    private final Logger logger;

    public GeoMessageReceiver(
            SipService callSource,
            GeoRepo handler,
            GeoMessageXmlParser parser,
            GeofenceValidator validator,
            Scheduler scheduler,
            Logger logger) {

        this.callSource = callSource;
        this.handler = handler;
        this.parser = parser;
        this.validator = validator;
        this.scheduler = scheduler;
        this.logger = logger;

        // subscribeOn moves the subscription onto the given scheduler wherever it sits in the
        // chain, so placing it after retry still applies it. Because validate runs before addItem,
        // a message whose validation throws is never stored.
        callSource
                .getCallEvents()
                .map(GeoMessageReceiver::extractMessageText)
                .filter(predicate::satisfied)
                .doOnNext(this::logReceived)
                .map(parser::parseMessage)
                .doOnNext(this::logParsed)
                .doOnNext(validator::validate)
                .doOnNext(this::logValidated)
                .doOnNext(handler::addItem)
                .doOnError(this::logError)
                .retry()
                .subscribeOn(scheduler)
                .subscribe();
    }

    /**
     * Reduces each event to its body text. Under RxJava 2 a null body makes map fail with a
     * NullPointerException, which then goes to logError and retry like any other error.
     */
    private static String extractMessageText(
            CallEvent event) throws Exception {
        return event.body;
    }

    private void logReceived(
            String message) throws Exception {
        logger.info("GeoMessageReceiver", "new geo message received");
    }

    private void logParsed(GeoItem e) throws Exception {
        logger.info("GeoMessageReceiver", "geo message parsed successfuly");
    }


    private void logValidated(
           GeoItem item) throws Exception {
        logger.info("GeoMessageReceiver", "geo message -> validation passed");
    }

    private void logError(Throwable e) throws Exception {
        logger.error("GeoMessageReceiver", "Error process message", e);
    }

}
