/*
 * Accepts an alert only when its type is a missed, rejected or incoming call. The argument is cast
 * to ImmutableAlertMessage, so any other object throws ClassCastException.
 */
package com.framework.core.alert.filter;

import com.framework.core.alert2.AlertType;
import com.framework.core.alert.model.ImmutableAlertMessage;
import com.framework.core.function.Predicate;

public final class CallAlertPredicate implements Predicate {
    @Override
    public final boolean satisfied(Object obj) {
        ImmutableAlertMessage alert = (ImmutableAlertMessage) obj;
        return AlertType.MISSED_CALL == alert.type
                || AlertType.REJECTED_CALL == alert.type
                || AlertType.INCOMING_CALL == alert.type;
    }
}
