package com.framework.core.alert;

import com.framework.core.alert.model.AlertMessage;
import com.framework.core.alert.model.ImmutableAlertMessage;
import com.framework.core.alert2.AlertType;

import java.util.Date;

/**
 * The alert value the alert2 package stores and publishes: ImmutableAlertMessage under the name
 * its callers use. ImmutableAlertMessage.Builder.build() makes instances of this class.
 */
public final class AlertMessage2 extends ImmutableAlertMessage {

    public AlertMessage2(long id, AlertType type, String sipId, long smi, long transactionId, String sender, boolean needVanish, boolean isViewed, String subject, String message, String dialNumber, String callDuration, String callOptionType, Date timestamp) {
        super(id, type, sipId, smi, transactionId, sender, needVanish, isViewed, subject, message, dialNumber, callDuration, callOptionType, timestamp);
    }

    /**
     * Returns the argument itself when it already is one, otherwise a copy made through the
     * Builder.
     */
    public static AlertMessage2 from(AlertMessage instance) {
        if (instance instanceof AlertMessage2) {
            return (AlertMessage2) instance;
        }
        return builder().copyFrom(instance).build();
    }
}
