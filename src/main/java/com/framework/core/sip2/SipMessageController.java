/*
 * Merges two sources of strings into one handler: SIP call-event bodies that are not geofence
 * payloads, and the geo manager's message subject. For each message the handler detects its type,
 * builds a matching parser and republishes the parsed SipMessage on a shared subject. Consumers
 * call messagesOfType to receive one message class. Unknown types and types without a parser are
 * logged and dropped. Parse failures are reported to ErrorHandler and dropped without ending the
 * stream.
 */
package com.framework.core.sip2;

import com.framework.core.sip.CallEvent;
import com.framework.core.errors.ErrorHandler;
import com.framework.core.geo.GeoManager;
import com.framework.core.logging.Logger;
import com.framework.core.sip.message.SipMessage;
import com.framework.core.sip.parser.MessageParser;
import com.framework.core.sip.parser.ParserFactory;
import com.framework.core.sip.parser.basic.MessageOneParser;
import com.framework.core.sip.parser.chat.ChatCallOneParser;
import com.framework.core.sip.parser.chat.ChatCallTwoParser;
import com.framework.core.sip.parser.chat.ChatItemParser;
import com.framework.core.sip.parser.conference.ConferenceParser;
import com.framework.core.sip.parser.conference.CoordinatorParser;
import com.framework.core.sip.parser.generic.MessageFourParser;
import com.framework.core.sip.parser.generic.MessageThreeParser;
import com.framework.core.sip.parser.generic.MessageTwoParser;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

public final class SipMessageController {

    private final SipService client;
    private final GeoManager locationProvider;
    private final ParserFactory parserFactory;
    private final SipServiceWrapper config;
    private final Logger logger;

    /**
     * Hot subject: subscribers see only messages parsed after they subscribe, and nothing is
     * replayed.
     */
    private io.reactivex.subjects.PublishSubject<SipMessage> messageSubject = io.reactivex.subjects.PublishSubject.create();

    /**
     * Subscribes to both sources at once, so the client and the geo manager must be usable when
     * the controller is built. Geo manager messages skip both the logging step and the geofence
     * filter. If either source errors, or extractBody yields null (RxJava 2 rejects null values),
     * the merged stream ends after handleError and no later message is handled.
     */
    public SipMessageController(SipService client,
                                GeoManager locationProvider,
                                SipServiceWrapper config,
                                ParserFactory parserFactory,
                                Logger logger) {
        this.client = client;
        this.locationProvider = locationProvider;
        this.config = config;
        this.parserFactory = parserFactory;
        this.logger = logger;

        // Non-geofence SIP bodies and the geo manager's messages share one handler
        Observable.merge(
                this.client.getCallEvents()
                        .doOnNext((io.reactivex.functions.Consumer<CallEvent>) event -> logIncomingMessage(event))
                        .map(event -> extractBody(event))
                        .filter((Predicate<String>) body -> isNotGeofence(body)),
                this.locationProvider.messageSubject.hide()
        ).subscribe((io.reactivex.functions.Consumer<String>) message -> onMessageReceived(message),
                (io.reactivex.functions.Consumer<Throwable>) error -> handleError(error));
    }

    /**
     * Runs for each call event before its body is extracted. It logs a fixed line, not the event
     * contents.
     */
    private void logIncomingMessage(CallEvent event) throws Exception {
        logger.info("SipMessageController", "New message from SipCommunicator");
    }

    /**
     * The returned body goes to the geofence filter and, if kept, to onMessageReceived.
     */
    private static String extractBody(CallEvent event) throws Exception {
        return event.body;
    }

    /**
     * Plain substring test, so a body that contains "<geofence" anywhere is dropped here.
     */
    private static boolean isNotGeofence(String message) throws Exception {
        return !SipMessageType.isGeofence(message);
    }

    /**
     * Reports without rethrowing; by the time this runs, the merged stream has already terminated.
     */
    private static void handleError(Throwable error) throws Exception {
        ErrorHandler.onError();
    }

    private void onMessageReceived(String message) {
        // Uses the wrapper's logger, not this class's. It returns unknownType instead of throwing
        // when the XML cannot be read.
        int messageType = SipMessageType.parseMessageType(config.logger, message);
        if (messageType == SipMessageType.unknownType) {
            logger.info("SipMessageController", "onNewMessageReceived -> unknown message type");
            return;
        }

        // The type codes are assigned in a static initializer, so they are not constant
        // expressions and cannot be switch labels, which is why this is an if-else chain. A fresh
        // parser is built per message, and only the first three take the factory's logger.
        MessageParser parser;
        if (messageType == SipMessageType.messageOne) {
            parser = new MessageOneParser(parserFactory.logger);
        } else if (messageType == SipMessageType.messageTwo) {
            parser = new MessageTwoParser(parserFactory.logger);
        } else if (messageType == SipMessageType.messageThree) {
            parser = new MessageThreeParser(parserFactory.logger);
        } else if (messageType == SipMessageType.messageFour) {
            parser = new MessageFourParser();
        } else if (messageType == SipMessageType.conference) {
            parser = new ConferenceParser();
        } else if (messageType == SipMessageType.coordinator) {
            parser = new CoordinatorParser();
        } else if (messageType == SipMessageType.chatItem) {
            parser = new ChatItemParser();
        } else if (messageType == SipMessageType.chatCallTwo) {
            parser = new ChatCallTwoParser();
        } else if (messageType == SipMessageType.chatCallOne) {
            parser = new ChatCallOneParser();
        } else {
            // Reached for any type value that none of the branches above matches.
            parser = null;
        }
        if (parser == null) {
            logger.info("SipMessageController", "onNewMessageReceived -> parser is not available for this type of message");
            return;
        }

        SipMessage parsedSipMessage;
        // A parser exception is caught here, inside the subscriber, so one bad body is dropped
        // without ending the merged stream.
        try {
            parsedSipMessage = parser.parse(message);
        } catch (Exception error) {
            ErrorHandler.onError();
            return;
        }
        messageSubject.onNext(parsedSipMessage);
    }

    // Emits only messages whose class is exactly the requested one
    public final <T> Observable<T> messagesOfType(Class<T> type) {
        // hide() stops callers from casting back to the subject and pushing messages into it. The
        // unchecked cast holds because the filter has already matched the class. For example,
        // messagesOfType(ChatItem.class) emits ChatItem objects but not objects of a ChatItem
        // subclass.
        return messageSubject
                .hide()
                .filter((Predicate<SipMessage>) message -> isInstanceOf(type, message))
                .map(message -> (T) asObject(message));
    }

    /**
     * Compares fully qualified class names instead of using isInstance, so the match is exact and
     * ignores the class loader.
     */
    private static boolean isInstanceOf(Class type, SipMessage message) throws Exception {
        return message.getClass().getName().equals(type.getName());
    }

    /**
     * Widens the value to Object so that the caller's cast to T compiles in the map step.
     */
    private static Object asObject(SipMessage message) throws Exception {
        return message;
    }

}
