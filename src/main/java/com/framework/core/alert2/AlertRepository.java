/*
 * Stores alerts as ChatMessage rows through AlertDao and maps them to and from AlertMessage2. Each
 * public operation wraps one blocking DAO call in a Single that runs on the IO scheduler, and only
 * when subscribed, so nothing touches the database until a caller subscribes. Deletion and view
 * marking report success as a Boolean based on affected rows, which AlertManager uses to decide
 * whether to emit.
 */
package com.framework.core.alert2;

import com.framework.core.alert.AlertMessage2;
import com.framework.core.common.functional.Optional;
import com.framework.core.db.room.chat.AlertDao;
import com.framework.core.db.room.models.ChatMessage;
import com.framework.core.logging.Logger;

import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

public final class AlertRepository {

    public final AlertDao alertDao;
    /** The name BadgeManager reads; the same DAO as alertDao. */
    public final AlertDao dao;
    private final Scheduler ioScheduler;
    private final AlertMapper mapper;
    private final AlertTypeMapper typeMapper;
    private final Logger logger;

    public AlertRepository(AlertDao dao, Scheduler ioScheduler, AlertMapper mapper, AlertTypeMapper typeMapper, Logger logger) {
        this.alertDao = dao;
        this.dao = dao;
        this.ioScheduler = ioScheduler;
        this.mapper = mapper;
        this.typeMapper = typeMapper;
        this.logger = logger;
    }

    public final Single<List<AlertMessage2>> getAlerts() {
        return Single.fromCallable(this::queryAlerts).subscribeOn(ioScheduler);
    }

    private List<AlertMessage2> queryAlerts() {
        return AlertMapper.toModels(alertDao.findAll());
    }

    final Single<Optional<AlertMessage2>> getAlert(long messageId) {
        return Single.fromCallable(() -> getAlertOptional(messageId)).subscribeOn(ioScheduler);
    }

    final Single<List<AlertMessage2>> findDuplicates(String sipId, long sinceMs) {
        return Single.fromCallable(() -> queryDuplicates(sipId, sinceMs)).subscribeOn(ioScheduler);
    }

    final Single<AlertMessage2> addAlert(AlertMessage2 alert) {
        return Single.fromCallable(() -> insertAlert(alert)).subscribeOn(ioScheduler);
    }

    final Single<Boolean> deleteAlert(long messageId) {
        return Single.fromCallable(() -> deleteAlertRow(messageId)).subscribeOn(ioScheduler);
    }

    final Single<Boolean> markAsViewed(long messageId) {
        return Single.fromCallable(() -> markAlertRowViewed(messageId)).subscribeOn(ioScheduler);
    }

    /**
     * Returns true only if at least one row was deleted, so an unknown id gives false rather than
     * an error.
     */
    private Boolean deleteAlertRow(long messageId) throws Exception {
        logger.info("AlertRepository", "deleteAlert messageId = " + messageId);
        int rowsUpdated = this.alertDao.deleteById(messageId);
        logger.info("AlertRepository", "deleteAlert delete completed, affected rows counter = " + rowsUpdated);
        return rowsUpdated > 0;
    }

    /**
     * Short-circuits: a missing row, or one already flagged in isSent (the column that holds the
     * viewed flag), returns false without calling markViewed.
     */
    private Boolean markAlertRowViewed(long messageId) throws Exception {
        logger.info("AlertRepository", "markAlertAsViewed messageId = " + messageId);
        ChatMessage message = alertDao.findById(messageId);
        return message != null
                && !message.isSent
                && this.alertDao.markViewed(messageId) > 0;
    }

    /**
     * The field-to-column pairing must mirror AlertMapper.toModel so the row reads back as the
     * same alert. The type is stored as its numeric code from AlertTypeMapper.
     */
    private AlertMessage2 insertAlert(AlertMessage2 alert) throws Exception {
        logger.info("AlertRepository", "addAlert");

        ChatMessage message = new ChatMessage();
        message.type = AlertTypeMapper.toCode(alert.type);
        message.chatId = alert.sipId;
        message.dateCreated = alert.smi;
        message.messageTimestamp = alert.transactionId;
        message.userId = alert.sender;
        message.sender = alert.message;
        message.sipMessageId = alert.subject;
        message.isViewed = alert.needVanish;
        message.isSent = alert.isViewed;
        message.xml = alert.dialNumber;
        message.mediaUrl = alert.callDuration;
        message.text = alert.callOptionType;
        message.sentDate = alert.timestamp;

        // The DAO returns the id of the new row, which becomes the alert's id below.
        long newId = alertDao.insert(message);
        logger.info("AlertRepository", "addAlert -> succussfuly saved to db, id = " + newId);
        AlertMessage2 newAlert = AlertMessage2.from(alert);

        // If the value from AlertMessage2.from already has the new id, it is returned as is.
        // Otherwise, as with the id 0 set by AlertFactory, a new alert is built with newId and all
        // other fields taken from it.
        if (newAlert.id == newId) {
            return newAlert;
        }

        return new AlertMessage2(newId,
                newAlert.type,
                newAlert.sipId,
                newAlert.smi,
                newAlert.transactionId,
                newAlert.sender,
                newAlert.needVanish,
                newAlert.isViewed,
                newAlert.subject,
                newAlert.message,
                newAlert.dialNumber,
                newAlert.callDuration,
                newAlert.callOptionType,
                newAlert.timestamp);
    }

    /**
     * Without a sipId nothing can be matched, so the empty list lets the alert through. Otherwise
     * the DAO's matches for this sipId and cutoff are mapped to alerts.
     */
    private List<AlertMessage2> queryDuplicates(String sipId, long sinceMs) throws Exception {
        if (sipId == null) {
            return Collections.emptyList();
        }

        List<ChatMessage> dups = alertDao.findBySipIdSince(sipId, sinceMs);
        return AlertMapper.toModels(dups);
    }

    /**
     * Represents a missing row as an empty Optional instead of null.
     */
    private Optional<AlertMessage2> getAlertOptional(long messageId) throws Exception {
        ChatMessage nullableResult = alertDao.findById(messageId);
        if (nullableResult == null) {
            return Optional.empty();
        }

        AlertMessage2 message2 = AlertMapper.toModel(nullableResult);
        return Optional.of(message2);
    }
}
