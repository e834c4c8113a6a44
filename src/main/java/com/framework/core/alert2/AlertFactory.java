/*
 * Builds unsaved AlertMessage2 values, either from an incoming express message or from call
 * details. Both paths set the id to 0 and viewed to false, and stamp the alert with the wall-clock
 * time at build. The repository later replaces that id with the one the database assigns.
 */
package com.framework.core.alert2;

import com.framework.core.alert.AlertMessage2;
import com.framework.core.sip.message.express.ExpressMessage;
import com.framework.ui.call.CallUtils;

import java.util.Date;

public final class AlertFactory {

    private final CallUtils callManager;

    public AlertFactory(CallUtils callManager) {
        this.callManager = callManager;
    }

    /**
     * Copies the message's identifiers, sender, subject and content unchanged. Its sipMessageId
     * becomes sipId, which AlertManager uses for the duplicate check.
     */
    final AlertMessage2 fromExpressMessage(ExpressMessage message) {
        AlertMessage2.Builder builder = AlertMessage2.builder()
                .setId(0L)
                .setType(AlertType.EXPRESS_MESSAGE);
        builder.sipId = message.sipMessageId;
        builder = builder
                .setSmi(message.smi)
                .setTransactionId(message.transactionId)
                .setSender(message.caller)
                .setNeedVanish(message.needVanish)
                .setViewed(false)
                .setSubject(message.subject);
        builder.message = message.messageContent;
        return builder
                .setTimestamp(currentDate())
                .build();
    }

    /**
     * Call alerts have no smi, so it is 0. The caller-supplied currentTime fills transactionId,
     * while the timestamp is read separately from the clock, so the two can differ. The account
     * number goes into the subject.
     */
    public static AlertMessage2 createCallAlert(String caller, String callDuration, AlertType alertType, String callType, String accountNumber, long currentTime, String sipAddress) {
        AlertMessage2.Builder builder = AlertMessage2.builder()
                .setId(0L)
                .setType(alertType)
                .setSmi(0L)
                .setTransactionId(currentTime)
                .setSender(caller)
                .setNeedVanish(false)
                .setViewed(false)
                .setSubject(accountNumber);
        builder.dialNumber = sipAddress;
        builder.callDuration = callDuration;
        builder.callOptionType = callType;
        return builder
                .setTimestamp(currentDate())
                .build();
    }

    private static Date currentDate() {
        long currentTime = System.currentTimeMillis();
        return new Date(currentTime);
    }
}
