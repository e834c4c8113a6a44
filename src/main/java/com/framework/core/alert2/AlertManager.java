/*
 * Turns express messages from the SIP controller, and call events, into stored alerts and
 * announces changes to subscribers. Incoming express messages are logged, validated, converted by
 * AlertFactory, checked against the repository for recent duplicates, inserted, and then pushed on
 * alertSubject. Call alerts skip both validation and the duplicate check. Deletion and viewing go
 * to the repository first and emit the id on deletedIdSubject or viewedIdSubject only when the
 * repository reports true. Repository work runs on its IO scheduler, and emissions to the subjects
 * happen on the injected scheduler.
 */
package com.framework.core.alert2;

import com.framework.core.SwnException;
import com.framework.core.alert.AlertMessage2;
import com.framework.core.common.functional.Optional;
import com.framework.core.logging.Logger;
import com.framework.core.sip2.SipMessageController;
import com.framework.core.sip.message.express.ExpressMessage;
import com.framework.core.serverapi.status.StatusReportInfo;
import com.framework.core.status.StatusReportManager;
import com.framework.core.util.Booleans;
import com.framework.ui.call.CallUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Manages alerts: stores incoming express messages and call alerts, deletes them, marks them as
 * viewed and publishes the changes through the subjects.
 */

public final class AlertManager {

    public final AlertRepository repository;
    private final AlertFactory alertFactory;
    private final Scheduler scheduler;
    private final AlertValidator validator;
    private final Logger logger;

    /**
     * Emits each alert after insertion, carrying the id the database assigned rather than the
     * placeholder 0.
     */
    public final PublishSubject<AlertMessage2> alertSubject = PublishSubject.create();
    public final PublishSubject<Long> deletedIdSubject = PublishSubject.create();
    public final PublishSubject<Long> viewedIdSubject = PublishSubject.create();
    private final SipMessageController sipMessageController;

    private final StatusReportManager statusReportManager;

    private final CallUtils callManager;

    public AlertManager(SipMessageController sipMessageController, AlertRepository repository, AlertFactory alertFactory, Scheduler scheduler, AlertValidator validator, StatusReportManager statusReportManager, CallUtils callManager, Logger logger) {
        this.sipMessageController = sipMessageController;
        this.repository = repository;
        this.alertFactory = alertFactory;
        this.scheduler = scheduler;
        this.validator = validator;
        this.statusReportManager = statusReportManager;
        this.callManager = callManager;
        this.logger = logger;

        // Work after the first observeOn runs on the computation scheduler. flatMap with unbounded
        // concurrency lets several messages be checked and inserted at once, so alerts may reach
        // alertSubject in a different order from arrival. A duplicate throws inside
        // ensureNotDuplicate, which errors the whole chain. doOnError logs it and retry()
        // resubscribes, so later messages are still handled.
        sipMessageController.messagesOfType(ExpressMessage.class)
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .doOnNext(this::logExpressMessage)
                .filter(validator::isValid)
                .map(alertFactory::fromExpressMessage)
                .flatMap(this::ensureNotDuplicate, Integer.MAX_VALUE)
                .flatMap(this::addAlert, Integer.MAX_VALUE)
                .doOnError(this::logExpressError)
                .retry()
                .observeOn(scheduler)
                .subscribe(alertSubject::onNext);
    }

    private void logExpressMessage(ExpressMessage expressMessage) throws Exception {
        logger.info("AlertManager", "incoming express message");
    }

    private void logExpressError(Throwable error) throws Exception {
        logger.info("AlertManager", "incoming express message - error " + error);
    }

    /**
     * Looks the row up on the repository's IO scheduler and unwraps the Optional that
     * getAlertOptional returns; that Optional is empty when no row has this id.
     */
    public final Single<AlertMessage2> getAlert(long messageId) {
        return this.repository
                .getAlert(messageId)
                .map(Optional::get);
    }

    /**
     * Returns the alert as stored, with the database id, so subscribers downstream see the saved
     * alert rather than the id-0 input.
     */
    private Observable<AlertMessage2> addAlert(AlertMessage2 alertMessage) {
        return this.repository
                .addAlert(alertMessage)
                .toObservable();
    }

    /**
     * The Booleans::identity filter drops a false result, so deletedIdSubject hears only about ids
     * whose row was removed. Failures are only logged.
     */
    public final void deleteAlert(long messageId) {
        logger.info("AlertManager", "deleteAlertMessage messageId = " + messageId);
        repository.
                deleteAlert(messageId)
                .toObservable()
                .filter(Booleans::identity)
                .observeOn(scheduler)
                .subscribe(isDeleted -> this.onAlertDeleted(messageId, isDeleted), error -> logger.info("AlertManager", "deleteAlertMessage messageId = " + messageId + " - error " + error));
    }

    private void onAlertDeleted(long messageId, Boolean isDeleted) throws Exception {
        deletedIdSubject.onNext(messageId);
    }

    // Duplicates are searched among the alerts of the last two weeks
    private Observable<AlertMessage2> ensureNotDuplicate(AlertMessage2 alertMessage) {
        // 14 × 86,400,000 ms = 1,209,600,000 ms, counted back from the current wall-clock time.
        long twoWeeks = 14 * 86400000;
        long sinceUTCTime = System.currentTimeMillis() - twoWeeks;

        // A null sipId gets an empty list from the repository, so such alerts always pass this
        // check.
        return repository
                .findDuplicates(alertMessage.sipId, sinceUTCTime)
                .map((List<AlertMessage2> alerts) -> throwIfDuplicate(alertMessage, alerts))
                .toObservable();
    }

    /**
     * Throwing, rather than returning nothing, is how a duplicate is dropped: the error ends the
     * constructor's chain, which logs it and resubscribes. Only the first match is logged.
     */
    private AlertMessage2 throwIfDuplicate(AlertMessage2 alertMessage, List<AlertMessage2> duplicates) throws Exception {
        if (!duplicates.isEmpty()) {
            logger.info(
                    "AlertManager",
                    "Ignoring duplicate alert message sipMessageId = " + duplicates.get(0).sipId + " smi = " + duplicates.get(0).smi + " transaction_id = " + duplicates.get(0).transactionId + " received time = " + duplicates.get(0).timestamp);
            throw new SwnException("Alert message already exists");
        } else if (alertMessage.sipId == null) {
            logger.info("AlertManager", "Alert message with empty sipMessageId - can't verify for duplicates");
        }

        return alertMessage;
    }

    /**
     * markAsViewed gives false when the row is missing, is already flagged in its isSent column,
     * or the update touched no rows, and then nothing further happens. Otherwise the alert is
     * reloaded so sendOpenedReceipt sees its type, smi and transactionId.
     */
    public final void markAlertViewed(long messageId) {
        logger.info("AlertManager", "notifyAlertViewed messageId = " + messageId);

        repository.markAsViewed(messageId)
                .toObservable()
                .filter(Booleans::identity)
                .flatMap(isViewed -> this.onViewMarked(messageId, isViewed), Integer.MAX_VALUE)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .doOnNext(this::sendOpenedReceipt)
                .observeOn(scheduler)
                .subscribe((AlertMessage2 message) -> this.onAlertViewed(messageId, message), error -> logger.info("AlertManager", "notifyAlertViewed messageId = " + messageId + " - error " + error));
    }

    private ObservableSource<Optional<AlertMessage2>> onViewMarked(long messageId, Boolean isViewed) throws Exception {
        return repository.getAlert(messageId).toObservable();
    }

    private void onAlertViewed(long messageId, AlertMessage2 message) throws Exception {
        viewedIdSubject.onNext(messageId);
    }

    /**
     * Only express-message alerts get an opened status report, keyed by the alert's smi and
     * transactionId; call alerts return early. It runs before the switch to the injected
     * scheduler.
     */
    private void sendOpenedReceipt(AlertMessage2 alert) {
        if (alert.type != AlertType.EXPRESS_MESSAGE) return;


        StatusReportInfo statusReport = StatusReportInfo.builder().setSmi(alert.smi).setTransactionId(alert.transactionId).setStatusCode(695).setStatusText("Express Message Opened").build();
        statusReportManager.sendStatusReport(statusReport);

    }

    public final void createIncomingCallAlert(String caller, String duration, String callType, String accountNumber, long currentTime, String sipAddress) {
        saveCallAlert(caller, duration, AlertType.INCOMING_CALL, callType, accountNumber, currentTime, sipAddress);
    }

    /**
     * Rejected and missed calls have no talk time, so the duration is fixed at 00:00:00.
     */
    public final void createRejectedCallAlert(String caller, String callType, String accountNumber, long currentTime, String sipAddress) {
        saveCallAlert(caller, "00:00:00", AlertType.REJECTED_CALL, callType, accountNumber, currentTime, sipAddress);
    }

    public final void createMissedCallAlert(String caller, String callType, String accountNumber, long currentTime, String sipAddress) {
        saveCallAlert(caller, "00:00:00", AlertType.MISSED_CALL, callType, accountNumber, currentTime, sipAddress);
    }

    /**
     * The inserted alert goes straight to alertSubject, and errors are only logged.
     */
    private void saveCallAlert(String caller, String duration, AlertType alertType, String callType, String accountNumber, long currentTime, String sipAddress) {
        logger.info("AlertManager", "createCallAlert alertType = " + alertType);
        AlertMessage2 callAlert = buildCallAlert(caller, duration, alertType, callType, accountNumber, currentTime, sipAddress);
        addAlert(callAlert)
                .observeOn(scheduler)
                .subscribe(alertSubject::onNext, error -> logger.info("AlertManager", "createCallAlert alertType = " + alertType + " - error " + error));
    }

    private static AlertMessage2 buildCallAlert(String caller, String callDuration, AlertType alertType, String callType, String accountNumber, long currentTime, String sipAddress) {
        return AlertFactory.createCallAlert(caller, callDuration, alertType, callType, accountNumber, currentTime, sipAddress);
    }
}
